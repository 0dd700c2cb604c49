/*
 * Contract for turning an XML stream into a typed result, passing on parse and I/O errors.
 */
package com.lorvanex.londonjourneyplanner.util;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParserException;

public interface XmlParser<T> {
	public T parse(InputStream xml) throws XmlPullParserException, IOException;
}
