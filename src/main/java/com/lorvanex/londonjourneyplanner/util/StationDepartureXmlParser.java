/*
 * Turns a station departures XML feed into a StationDeparture: an S element creates the station,
 * each P adds a platform to it and each T adds a train to the latest platform, with children
 * linked back to parents. The TubeDeparture passed to the constructor is attached to the station
 * and stamped with the current time when ROOT closes. An S must come before any P or T, and a P
 * before its trains.
 */
package com.lorvanex.londonjourneyplanner.util;

import com.lorvanex.londonjourneyplanner.model.Platform;
import com.lorvanex.londonjourneyplanner.model.StationDeparture;
import com.lorvanex.londonjourneyplanner.model.Train;
import com.lorvanex.londonjourneyplanner.model.TubeDeparture;

import java.util.Date;

import org.xmlpull.v1.XmlPullParser;

public class StationDepartureXmlParser extends AbstractXmlParser<StationDeparture> {

	private StationDeparture stationDeparture;
	private Platform currentPlatform;
	/**
	 * Supplied by the caller; the parser only links it into the station and sets its lastUpdated.
	 */
	private final TubeDeparture tubeDeparture;
	
	public StationDepartureXmlParser(TubeDeparture tubeDeparture) {
		this.tubeDeparture = tubeDeparture;
	}

	@Override
	protected void didStartElement(XmlPullParser parser, String elementName) {
		if (elementName.equals("S")) {
			stationDeparture = new StationDeparture();
			stationDeparture.name = parser.getAttributeValue(null, "N");
			stationDeparture.currentTime = parser.getAttributeValue(null, "CurTime");
			stationDeparture.tubeDeparture = tubeDeparture;
		} else if (elementName.equals("P")) {
			currentPlatform = new Platform();
			currentPlatform.name = parser.getAttributeValue(null, "N");
			currentPlatform.station = stationDeparture;
			stationDeparture.platforms.add(currentPlatform);
		} else if (elementName.equals("T")) {
			Train t = new Train();
			t.location = parser.getAttributeValue(null, "Location");
			t.destination = parser.getAttributeValue(null, "Destination");
			t.timeTo = parser.getAttributeValue(null, "TimeTo");
			t.platform = currentPlatform;
			currentPlatform.trains.add(t);
		}
	}

	@Override
	protected void didEndElement(XmlPullParser parser, String elementName) {
		if (elementName.equals("ROOT")) {
			// The stamp goes on the caller's TubeDeparture, not on the parsed station, and only
			// once a ROOT element closes.
			tubeDeparture.lastUpdated = new Date();
		}
	}

	@Override
	protected StationDeparture getResult() {
		return stationDeparture;
	}

}
