package com.lorvanex.londonjourneyplanner.util;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Runs a pull parser over the whole stream and hands each element's start and end to the
 * subclass; the text of the element being read gathers in currentStringValue.
 */
public abstract class AbstractXmlParser<T> implements XmlParser<T> {

	protected String currentStringValue;

	@Override
	public T parse(InputStream xml) throws XmlPullParserException, IOException {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(xml, null);
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event == XmlPullParser.START_TAG) {
				currentStringValue = null;
				didStartElement(parser, parser.getName());
			} else if (event == XmlPullParser.TEXT) {
				currentStringValue = currentStringValue == null ? parser.getText() : currentStringValue + parser.getText();
			} else if (event == XmlPullParser.END_TAG) {
				didEndElement(parser, parser.getName());
			}
		}
		return getResult();
	}

	protected abstract void didStartElement(XmlPullParser parser, String elementName);

	protected abstract void didEndElement(XmlPullParser parser, String elementName);

	protected abstract T getResult();
}
