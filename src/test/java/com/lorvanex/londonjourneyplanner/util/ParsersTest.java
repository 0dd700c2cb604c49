/*
 * Feeds each of the four response parsers a hand-written answer and checks the model objects it
 * returns; stream() turns each answer into UTF-8 bytes. The journey-planner test follows a two-leg
 * route from raw XML to durations, times, icons and leg descriptions. The bus test checks that the
 * header row is skipped and that a read failure partway through reaches the caller. The station
 * test checks how trains are grouped by platform and when the shared TubeDeparture gets its stamp.
 * The line-status test checks which Status element each line takes.
 */
package com.lorvanex.londonjourneyplanner.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.lorvanex.londonjourneyplanner.R;
import com.lorvanex.londonjourneyplanner.model.Buses;
import com.lorvanex.londonjourneyplanner.model.LineStatus;
import com.lorvanex.londonjourneyplanner.model.PartialRoute;
import com.lorvanex.londonjourneyplanner.model.Route;
import com.lorvanex.londonjourneyplanner.model.StationDeparture;
import com.lorvanex.londonjourneyplanner.model.TripRequest;
import com.lorvanex.londonjourneyplanner.model.TubeDeparture;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules of the four response parsers, on answers written here.
 */
@RunWith(RobolectricTestRunner.class)
public class ParsersTest {

    private static InputStream stream(String text) {
        // UTF-8 is also what an XML parser assumes when a document has no encoding declaration.
        return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void tripLegsTakeTheirDurationsIconsAndDescriptions() throws Exception {
        // The first leg is a one-minute walk (type 100) and the second a 64-minute DLR leg; the
        // names and the info text are percent-encoded.
        TripRequest trip = new JourneyPlannerXmlParser().parse(stream("<itdRequest sessionID=\"S1\">\n"
                + "<itdTripRequest requestID=\"1\"><itdItinerary>\n"
                + "<itdRoute changes=\"1\" cTime=\"20261218090000000\" publicDuration=\"1:05\">\n"
                + "<itdPartialRoute timeMinute=\"1\">\n"
                + "<itdPoint name=\"Monument%20Street\" usage=\"departure\"><itdTime hour=\"9\" minute=\"5\"/>"
                + "<itdImage src=\"FILELOAD?Filename=p1\"/></itdPoint>\n"
                + "<itdPoint name=\"Bank\" usage=\"arrival\"><itdTime hour=\"9\" minute=\"6\"/></itdPoint>\n"
                + "<itdMeansOfTransport type=\"100\"/>\n"
                + "</itdPartialRoute>\n"
                + "<itdPartialRoute timeMinute=\"64\">\n"
                + "<itdPoint name=\"Bank\" usage=\"departure\"><itdTime hour=\"9\" minute=\"6\"/></itdPoint>\n"
                + "<itdPoint name=\"Lewisham\" usage=\"arrival\"><itdTime hour=\"10\" minute=\"10\"/></itdPoint>\n"
                + "<itdMeansOfTransport type=\"1\" productName=\"DLR\" destination=\"Lewisham\"/>\n"
                + "<itdOperator><code>DLR</code><name>Docklands Light Railway</name></itdOperator>\n"
                + "<itdStopSeq><name>Deptford Bridge</name></itdStopSeq>\n"
                + "<infoLinkText>Step-free%20at%20Bank</infoLinkText>\n"
                + "</itdPartialRoute>\n"
                + "</itdRoute></itdItinerary></itdTripRequest></itdRequest>"));

        // Route totals come from the route element and its end points: publicDuration 1:05 reads
        // as 1h 5m, the first departure 9:05 becomes 09:05, and the last arrival gives 10:10.
        Route route = trip.itinerary.get(0);
        assertEquals("S1", trip.sessionID);
        assertEquals("1h 5m", route.duration);
        assertEquals("09:05", route.departTime);
        assertEquals("10:10", route.arriveTime);
        // The FILELOAD? prefix of the first point's image src becomes tflfileimage.php? and the
        // query is kept.
        assertEquals("tflfileimage.php?Filename=p1", route.mapLink);
        // assertSame checks that the route holds the trip's own lastUpdated object, not an equal
        // one.
        assertSame(trip.lastUpdated, route.lastUpdated);
        // Icons follow the legs in order, so type 100 gives the walk icon and the DLR leg the DLR
        // icon.
        assertEquals(R.drawable.icon_walk, route.change1Drawable);
        assertEquals(R.drawable.icon_dlr, route.change2Drawable);

        PartialRoute walk = route.partialRoutes.get(0);
        // The count picks singular or plural, so 1 gives 1 minute and 64 gives 64 minutes.
        assertEquals("1 minute", walk.timeMinutes);
        assertEquals("Monument Street", walk.departurePointName);
        // A walk has no operator, so its text is Walk towards plus its arrival point, Bank.
        assertEquals("Walk towards Bank", walk.motDescription);
        PartialRoute dlr = route.partialRoutes.get(1);
        assertEquals("64 minutes", dlr.timeMinutes);
        // A public leg takes the operator's name rather than its productName DLR, followed by the
        // destination of the means of transport.
        assertEquals("Docklands Light Railway towards Lewisham", dlr.motDescription);
        assertEquals("Step-free at Bank", dlr.infoTexts.get(0));
    }

    @Test
    public void busFeedSkipsItsHeaderAndReadsEachBus() throws Exception {
        // The row that starts with 4 is the header; only rows that start with 1 become buses.
        Buses buses = new BusDeparturesParser().parse(stream("[4,\"1.0\",1766048400000]\n"
                + "[1,\"Oxford Circus\",\"73\",\"Stoke Newington\",1766048460000,1766048490000]\n"));
        assertEquals(1, buses.size());
        assertEquals("Oxford Circus", buses.get(0).stopName);
        assertEquals("73", buses.get(0).route);
        assertEquals("Stoke Newington", buses.get(0).destination);
        // The due time is the first of the two timestamps, 1766048460000, not the later
        // 1766048490000.
        assertEquals(1766048460000L, buses.get(0).dueTime.getTime());

        // A whole row followed by a stream that throws on its first read stands for a connection
        // that drops partway through the feed.
        InputStream cut = new SequenceInputStream(stream("[1,\"Oxford Circus\",\"73\",\"Stoke Newington\",1766048460000,1766048490000]\n"),
                new InputStream() {
                    @Override
                    public int read() throws IOException {
                        throw new IOException("Read timed out");
                    }
                });
        // parse must let the IOException out rather than return the one bus it had already read.
        try {
            new BusDeparturesParser().parse(cut);
            fail("a cut feed was taken for a whole one");
        } catch (IOException expected) {
        }
    }

    @Test
    public void stationTrainsJoinTheirPlatformsAndStampAtTheEnd() throws Exception {
        TubeDeparture tube = new TubeDeparture();
        // The station name keeps its trailing full stop, and the TubeDeparture passed to the
        // constructor is hung on the result.
        StationDeparture station = new StationDepartureXmlParser(tube).parse(stream("<ROOT><S N=\"Oxford Circus.\" CurTime=\"09:00:00\">"
                + "<P N=\"Northbound - Platform 1\"><T Destination=\"Harrow &amp; Wealdstone\" TimeTo=\"2:30\" Location=\"At Piccadilly Circus\"/></P>"
                + "<P N=\"Southbound - Platform 2\"/></S></ROOT>"));
        assertEquals("Oxford Circus.", station.name);
        assertSame(tube, station.tubeDeparture);
        assertEquals(2, station.platforms.size());
        // The escaped &amp; in Destination comes back as a plain &.
        assertEquals("Harrow & Wealdstone", station.platforms.get(0).trains.get(0).destination);
        assertEquals("2:30", station.platforms.get(0).trains.get(0).timeTo);
        // A platform with no T elements is still listed, with an empty train list.
        assertEquals(0, station.platforms.get(1).trains.size());
        assertNotNull(tube.lastUpdated);

        // An answer with S but no ROOT element leaves lastUpdated null, so the stamp depends on
        // ROOT, not on S.
        TubeDeparture cut = new TubeDeparture();
        new StationDepartureXmlParser(cut).parse(stream("<S N=\"Bank.\" CurTime=\"09:00:00\"/>"));
        assertNull(cut.lastUpdated);
    }

    @Test
    public void lineStatusTakesTheFirstStatusAfterEachLine() throws Exception {
        // Central's Status holds a nested Status whose text must be ignored; Victoria's
        // StatusDetails is empty.
        List<LineStatus> lines = new LineStatusXmlParser().parse(stream("<ArrayOfLineStatus>"
                + "<LineStatus StatusDetails=\"Signal failure.\"><Line Name=\"Central\"/><Status Description=\"Minor Delays\"><Status Description=\"Nested\"/></Status></LineStatus>"
                + "<LineStatus StatusDetails=\"\"><Line Name=\"Victoria\"/><Status Description=\"Good Service\"/></LineStatus>"
                + "</ArrayOfLineStatus>"));
        assertEquals(2, lines.size());
        assertEquals("Central", lines.get(0).lineName);
        assertEquals("Minor Delays", lines.get(0).status);
        assertEquals("Signal failure.", lines.get(0).statusDetails);
        assertEquals("Victoria", lines.get(1).lineName);
        assertEquals(true, lines.get(1).isGoodService());
    }
}
