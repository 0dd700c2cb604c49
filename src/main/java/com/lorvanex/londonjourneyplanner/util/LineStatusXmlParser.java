/*
 * Builds a list of line statuses from a line status XML feed, all inside didStartElement. A
 * LineStatus start tag supplies the status details, a Line start tag with a Name begins a new
 * line, and the first Status after it with a Description adds one entry; the end handler does
 * nothing and getResult returns the accumulated list.
 */
package com.lorvanex.londonjourneyplanner.util;

import com.lorvanex.londonjourneyplanner.logger.Log;
import com.lorvanex.londonjourneyplanner.model.LineStatus;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class LineStatusXmlParser extends AbstractXmlParser<ArrayList<LineStatus>> {
	
	private ArrayList<LineStatus> result = new ArrayList<LineStatus>(); 
	int serviceUpdates;
	String currentParseLine;
	String currentParseStatusDetails;
	/**
	 * Counts named lines from -1 so the first is 0; it is used only in the debug log.
	 */
	int currentLineIndex;
	/**
	 * Set by each named Line and cleared by the first Status after it, so a line yields at most
	 * one entry even when several Status tags follow.
	 */
	boolean lineChanged;

	@Override
	protected void didStartElement(XmlPullParser parser, String elementName) {
		
		if (elementName.equals("ArrayOfLineStatus")) {
			serviceUpdates = 0; 
			currentLineIndex = -1;
			lineChanged = false;
		} else {
			if (elementName.equals("LineStatus")) {
				currentParseStatusDetails = parser.getAttributeValue(null, "StatusDetails");
			} 
			if (elementName.equals("Line")) {
				String lineName = parser.getAttributeValue(null, "Name");
				if (lineName != null) {
					currentParseLine = lineName;
					currentLineIndex++;
					lineChanged = true;
				}
			} else if (elementName.equals("Status")) {
				if (lineChanged) {
					lineChanged = false;
					String lineStatus = parser.getAttributeValue(null, "Description");
					if (lineStatus != null) {
						Log.d("LineStatusXmlParser", String.format("%s, %s, %s, %s", currentParseLine, currentLineIndex, lineStatus, currentParseStatusDetails));
						LineStatus ls = new LineStatus();
						ls.lineName = currentParseLine;
						ls.status = lineStatus;
						ls.statusDetails = currentParseStatusDetails;
						result.add(ls);
					}
				}
			}
		}
	}

	@Override
	protected void didEndElement(XmlPullParser parser, String elementName) {
	}

	@Override
	protected ArrayList<LineStatus> getResult() {
		return result;
	}

}
