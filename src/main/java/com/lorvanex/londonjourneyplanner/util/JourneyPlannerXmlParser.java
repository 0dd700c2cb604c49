/*
 * Turns a journey-planner XML trip response into one TripRequest holding origin, destination and
 * an itinerary of routes, each split into partial routes with their points, times and means of
 * transport. didStartElement builds objects from attributes and attaches each to the most recently
 * opened parent held in the current* fields, so element order matters: a route needs an open
 * itinerary, a leg needs an open route, and points, times and transport need an open leg.
 * didEndElement uses element text to fill values and derive summaries such as leg descriptions and
 * route start and end times, and getResult returns the request.
 */
package com.lorvanex.londonjourneyplanner.util;

import com.lorvanex.londonjourneyplanner.R;
import com.lorvanex.londonjourneyplanner.model.Itinerary;
import com.lorvanex.londonjourneyplanner.model.MeansOfTransport;
import com.lorvanex.londonjourneyplanner.model.ODVName;
import com.lorvanex.londonjourneyplanner.model.ODVNameElem;
import com.lorvanex.londonjourneyplanner.model.OriginDestinationVia;
import com.lorvanex.londonjourneyplanner.model.PartialRoute;
import com.lorvanex.londonjourneyplanner.model.Route;
import com.lorvanex.londonjourneyplanner.model.RoutePoint;
import com.lorvanex.londonjourneyplanner.model.TripRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;

public class JourneyPlannerXmlParser extends AbstractXmlParser<TripRequest> {

	// ---itd dates and times formats
	private static final SimpleDateFormat itdJourneyTimeFormatter = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.UK); 

	/**
	 * True between an itdOperator's start and end tags, where a "name" is the operator's.
	 */
	private boolean insideItdOperator;
	/**
	 * Captured once when the parser is built, so every route and the request itself carry the same
	 * timestamp for one parse.
	 */
	private final Date lastUpdated = new Date();
	private TripRequest currentTripRequest;
	/**
	 * Kept from itdRequest so the itdTripRequest that follows can copy it; a trip request opened
	 * before any itdRequest gets null.
	 */
	private String currentSessionID;
	/**
	 * Each current field holds the latest element of its kind; children attach to it until the
	 * next element of that kind replaces it.
	 */
	private OriginDestinationVia currentODV;
	private ODVName currentODVName;
	private ODVNameElem currentODVNameElem;
	private Itinerary currentItinerary;
	private Route currentRoute;
	private PartialRoute currentPartialRoute;
	private RoutePoint currentRoutePoint;
	private MeansOfTransport currentMOT;

	@Override
	protected void didStartElement(XmlPullParser parser, String elementName) {

		if (elementName.equals("itdRequest")) {
			currentSessionID = parser.getAttributeValue(null, "sessionID");
		} else if (elementName.equals("itdTripRequest")) {
			currentTripRequest = new TripRequest();
			currentTripRequest.requestID = parser.getAttributeValue(null, "requestID");
			currentTripRequest.sessionID = currentSessionID; 
		} else if (elementName.equals("itdOdv")) {
			currentODV = new OriginDestinationVia();
			currentODV.type = parser.getAttributeValue(null, "type");
			currentODV.usage = parser.getAttributeValue(null, "usage");
			// An ODV with any other usage is built but not attached to the request, though its
			// name and name elements still fill in through the current fields.
			if (currentODV.usage.equals("origin")) {
				currentTripRequest.origin = currentODV;
			} else if (currentODV.usage.equals("destination")) {
				currentTripRequest.destination = currentODV;
			}
		} else if (elementName.equals("itdOdvName")) {
			currentODVName = new ODVName();
			currentODVName.state = parser.getAttributeValue(null, "state");
			currentODV.odvName = currentODVName;
		} else if (elementName.equals("itdItinerary")) {
			currentItinerary = new Itinerary();
			currentTripRequest.itinerary = currentItinerary;
		} else if (elementName.equals("itdRoute")) {
			currentRoute = new Route();
			String changes = parser.getAttributeValue(null, "changes");
			currentRoute.changes = Integer.parseInt(changes);
			String cTime = parser.getAttributeValue(null, "cTime");
			// Defaults to the current time so an unparseable cTime still leaves a value rather
			// than null.
			currentRoute.calculatedTime = new Date();
			try {
				currentRoute.calculatedTime = itdJourneyTimeFormatter.parse(cTime);// "yyyyMMddHHmmssSSS"
			} catch (ParseException e) {
				e.printStackTrace();
			}
			String publicDuration = parser.getAttributeValue(null, "publicDuration");
			// publicDuration is read as hours:minutes, so "01:25" gives "1h 25m" and "00:40" gives
			// "40m".
			String[] durationParts = publicDuration.split(":");
			currentRoute.durationHours = Integer.parseInt(durationParts[0]);
			currentRoute.durationMinutes = Integer.parseInt(durationParts[1]);
			if (currentRoute.durationHours > 0) {
				currentRoute.duration = String.format("%dh %dm", currentRoute.durationHours, currentRoute.durationMinutes);
			} else {
				currentRoute.duration = String.format("%dm", currentRoute.durationMinutes);
			}
			currentItinerary.add(currentRoute);
		} else if (elementName.equals("itdPartialRoute")) {
			currentPartialRoute = new PartialRoute();
			String timeMinute = parser.getAttributeValue(null, "timeMinute");
			int minutes = Integer.parseInt(timeMinute);
			// "1" gives "1 minute" and "5" gives "5 minutes".
			if (minutes == 1) {
				currentPartialRoute.timeMinutes = "1 minute";
			} else {
				currentPartialRoute.timeMinutes = String.format("%d minutes", minutes);
			}
			// Adding the leg at its start tag makes the list size equal this leg's one-based
			// position, which the transport icon switch below relies on.
			currentRoute.partialRoutes.add(currentPartialRoute);
		} else if (elementName.equals("itdPoint")) {
			String name = parser.getAttributeValue(null, "name");
			String cleanName = name; 
			// URL-decoded as UTF-8, so "+" and percent escapes become characters, e.g.
			// "Bank%20Station" becomes "Bank Station"; a failed decode keeps the raw name.
			if (name != null)
				try {
					cleanName = URLDecoder.decode(name, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			currentRoutePoint = new RoutePoint();
			currentRoutePoint.stopID = parser.getAttributeValue(null, "stopID");
			currentRoutePoint.usage = parser.getAttributeValue(null, "usage");
			currentRoutePoint.name = cleanName;
			// Points whose usage is neither departure nor arrival, or missing, still become the
			// current point but are not linked to the leg.
			if (currentRoutePoint != null && currentRoutePoint.usage != null)
				if (currentRoutePoint.usage.equals("departure")) {
					currentPartialRoute.departurePoint = currentRoutePoint;
					currentPartialRoute.departurePointName = cleanName;
				} else if (currentRoutePoint.usage.equals("arrival")) {
					currentPartialRoute.arrivalPoint = currentRoutePoint;
					currentPartialRoute.arrivalPointName = cleanName;
				}
		} else if (elementName.equals("itdImage")) {
			// The first image with a src inside a route becomes its map link with the FILELOAD
			// token rewritten; later images never replace it.
			if (currentRoute != null && currentRoute.mapLink == null) {
				String src = parser.getAttributeValue(null, "src");
				if (src != null)
					currentRoute.mapLink = src.replaceAll("FILELOAD", "tflfileimage.php");
			}
			// The same image may also become the map link of the current departure or arrival
			// point, again only the first one.
			if (currentRoutePoint != null && currentRoutePoint.usage != null)
				if (currentRoutePoint.usage.equals("departure") || currentRoutePoint.usage.equals("arrival")) {
					String src = parser.getAttributeValue(null, "src");
					if (src != null && currentRoutePoint.mapLink == null)
						currentRoutePoint.mapLink = src.replaceAll("FILELOAD", "tflfileimage.php");
				}
		} else if (elementName.equals("itdTime")) {
			if (currentRoutePoint != null) {
				if (currentRoutePoint.usage != null)
					if (currentRoutePoint.usage.equals("departure") || currentRoutePoint.usage.equals("arrival")) {
						String hour = parser.getAttributeValue(null, "hour");
						String minute = parser.getAttributeValue(null, "minute");
						// Zero-pads both parts, so hour "9" and minute "5" give "09:05"; the time
						// goes on the point and on the leg's matching departure or arrival time.
						currentRoutePoint.time = String.format("%02d:%02d", Integer.parseInt(hour), Integer.parseInt(minute));
						if (currentRoutePoint.usage.equals("departure")) {
							currentPartialRoute.departurePointTime = currentRoutePoint.time;
						} else if (currentRoutePoint.usage.equals("arrival")) {
							currentPartialRoute.arrivalPointTime = currentRoutePoint.time;
						}
					}
			}
		} else if (elementName.equals("itdMeansOfTransport")) {
			currentMOT = new MeansOfTransport();
			currentMOT.name = parser.getAttributeValue(null, "name"); 
			currentMOT.shortname = parser.getAttributeValue(null, "shortname");
			currentMOT.destination = parser.getAttributeValue(null, "destination");
			currentMOT.symbol = parser.getAttributeValue(null, "symbol");
			currentMOT.network = parser.getAttributeValue(null, "network");
			currentMOT.productName = parser.getAttributeValue(null, "productName");
			String type = parser.getAttributeValue(null, "type");
			currentMOT.type = Integer.parseInt(type);
			String motType = parser.getAttributeValue(null, "motType");
			// When motType is absent the numeric type stands in, so the icon lookup still has a
			// code.
			if (motType == null) {
				currentMOT.motType = currentMOT.type;
			} else {
				currentMOT.motType = Integer.parseInt(motType);
			}
			currentPartialRoute.meansOfTransport = currentMOT;

			int iconDrawable = getMotIconDrawable(currentMOT.motType);
			currentPartialRoute.iconDrawable = iconDrawable;
			// The third leg, for example, gives size 3 and fills change3Drawable; legs past the
			// ninth get no slot.
			switch (currentRoute.partialRoutes.size()) {
			case 1:
				currentRoute.change1Drawable = iconDrawable;
				break;
			case 2:
				currentRoute.change2Drawable = iconDrawable;
				break;
			case 3:
				currentRoute.change3Drawable = iconDrawable;
				break;
			case 4:
				currentRoute.change4Drawable = iconDrawable;
				break;
			case 5:
				currentRoute.change5Drawable = iconDrawable;
				break;
			case 6:
				currentRoute.change6Drawable = iconDrawable;
				break;
			case 7:
				currentRoute.change7Drawable = iconDrawable;
				break;
			case 8:
				currentRoute.change8Drawable = iconDrawable;
				break;
			case 9:
				currentRoute.change9Drawable = iconDrawable;
				break;
			default:
				break;
			}
		} else if (elementName.equals("itdOperator")) {
			// Marks the operator open, so its own name element is recognised.
			insideItdOperator = true;
		} else if (elementName.equals("itdFrequencyInfo")) {
			String avDuration = parser.getAttributeValue(null, "avDuration");
			currentPartialRoute.avgDuration = Integer.parseInt(avDuration);
		} else if (elementName.equals("odvNameElem")) {
			currentODVNameElem = new ODVNameElem();
			// Attached before its ids are read; only ids present as attributes are set, and the
			// text value is filled at the end tag.
			currentODVName.names.add(currentODVNameElem);
			String poiID = parser.getAttributeValue(null, "poiID");
			if (poiID != null) currentODVNameElem.poiID = poiID;
			String stopID = parser.getAttributeValue(null, "stopID");
			if (stopID != null) currentODVNameElem.stopID = stopID;
			String streetID = parser.getAttributeValue(null, "streetID");
			if (streetID != null) currentODVNameElem.streetID = streetID;
		}
	}

	@Override
	protected void didEndElement(XmlPullParser parser, String elementName) {

		String elementValue = null;

		// currentStringValue is the inherited element text; it is decoded and then cleared so it
		// cannot carry into the next end tag, and elementValue stays null when there was no text
		// or decoding failed.
		if (currentStringValue != null) {
			try {
				elementValue = URLDecoder.decode(currentStringValue, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		currentStringValue = null;

		if (elementName.equals("odvNameElem")) {
			// Only non-null text replaces the value.
			if (elementValue != null) currentODVNameElem.value = elementValue;
		} else if (elementName.equals("odvNameInput")) {
			currentODVName.input = elementValue;
		} else if (elementName.equals("itdPartialRoute")) {
			// Type 100 and 107 legs get a description built from the arrival name, e.g. "Walk
			// towards Bank"; since this runs at the leg's end it replaces any operator-based
			// description set earlier.
			if (currentMOT.type == 100) {
				currentPartialRoute.motDescription = String.format("Walk towards %s", currentPartialRoute.arrivalPointName);
			} else if (currentMOT.type == 107) {
				currentPartialRoute.motDescription = String.format("Cycle towards %s", currentPartialRoute.arrivalPointName);
			}
		} else if (elementName.equals("itdRoute")) {
			// Expects at least one leg, the first with a timed departure point and the last with a
			// timed arrival point; those times become the route's depart and arrive times.
			PartialRoute firstPR = currentRoute.partialRoutes.get(0); 
			currentRoute.departTime = firstPR.departurePoint.time; 
			int lastIndex = currentRoute.partialRoutes.size() - 1;
			PartialRoute lastPR = currentRoute.partialRoutes.get(lastIndex);
			currentRoute.arriveTime = lastPR.arrivalPoint.time;
			currentRoute.lastUpdated = lastUpdated;
		} else if (elementName.equals("itdOperator")) {
			insideItdOperator = false;
		} else if (elementName.equals("name")) {
			// only a <name> inside an <itdOperator> describes the operator
			if (insideItdOperator) {
				// A leg with no product name, or one other than Underground or Bus, takes the
				// operator's name from the element.
				String name = elementValue;
				if (currentMOT != null && currentMOT.productName != null) {
					if (currentMOT.productName.equals("Underground")) {
						// A shortname of "Victoria" gives "Victoria line".
						name = currentMOT.shortname + " line";
					} else if (currentMOT.productName.equals("Bus")) {
						name = currentMOT.name;
					}
				} else {
					name = elementValue;
				}
				// Reads like "Victoria line towards Brixton", using the transport's destination
				// attribute.
				currentPartialRoute.motDescription = String.format("%s towards %s", name, currentMOT.destination);
			}
		} else if (elementName.equals("infoLinkText")) {
			if (elementValue != null) {
				// Texts seen before any itinerary opens belong to the origin or destination name;
				// afterwards they go to the latest leg, and are dropped if no leg has opened yet.
				if (currentItinerary == null && currentODVName != null) {
					currentODVName.infoTexts.add(elementValue);
				} else if (currentPartialRoute != null) {
					currentPartialRoute.infoTexts.add(elementValue);
				}				
			}
		} else if (elementName.equals("itdRequest")) {
			// The request gets the same parse-time stamp as its routes.
			currentTripRequest.lastUpdated = lastUpdated;
		}
	}

	@Override
	protected TripRequest getResult() {
		return currentTripRequest;
	}

	/**
	 * Maps a transport code to an icon resource: 5, 6, 7 and 11 share the bus icon, 99 and 100 the
	 * walk icon, 101, 102 and 107 the bike icon, and any unlisted code, e.g. 10, falls back to the
	 * roundel.
	 */
	private int getMotIconDrawable(int motType) {
		int iconDrawable;
		switch (motType) {
		case 0:
			iconDrawable = R.drawable.icon_rail;
			break;
		case 1:
			iconDrawable = R.drawable.icon_dlr;
			break;
		case 2:
			iconDrawable = R.drawable.icon_tube;
			break;
		case 3:
			iconDrawable = R.drawable.overground_roundel;
			break;
		case 4:
			iconDrawable = R.drawable.icon_trams;
			break;
		case 5:
		case 6:
		case 7:
			iconDrawable = R.drawable.icon_buses;
			break;
		case 8:
			iconDrawable = R.drawable.icon_cablecar;
			break;
		case 9:
			iconDrawable = R.drawable.icon_rivers;
			break;
		case 11:
			iconDrawable = R.drawable.icon_buses;
			break;
		case 99:
		case 100:
			iconDrawable = R.drawable.icon_walk;
			break;
		case 101:
		case 102:
		case 107:
			iconDrawable = R.drawable.icon_bike;
			break;
		default:
			iconDrawable = R.drawable.roundel; 
			break;
		}
		return iconDrawable;
	}
}
