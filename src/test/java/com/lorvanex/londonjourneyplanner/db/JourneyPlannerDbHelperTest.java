/*
 * Stores two recent journeys through JourneyPlannerDbHelper on the Robolectric application, reads
 * them back and deletes one. It checks which ID field survives for each end's type, that journeys
 * come newest first, and that a delete matches both ends including their types.
 */
package com.lorvanex.londonjourneyplanner.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lorvanex.londonjourneyplanner.model.Journey;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Recent journeys keep each end's ID under its type, come newest first, and are deleted by their
 * two ends.
 */
@RunWith(RobolectricTestRunner.class)
public class JourneyPlannerDbHelperTest {

    /**
     * Puts the same ID into all three ID fields of each end, so the reads below show which one the
     * helper keeps for the given type; isArriving is set to check that it round-trips.
     */
    private static Journey journey(String fromType, String from, String fromId, String toType, String to, String toId) {
        Journey journey = new Journey();
        journey.fromType = fromType;
        journey.from = from;
        journey.fromPoiID = fromId;
        journey.fromStopID = fromId;
        journey.fromStreetID = fromId;
        journey.toType = toType;
        journey.to = to;
        journey.toPoiID = toId;
        journey.toStopID = toId;
        journey.toStreetID = toId;
        journey.isArriving = true;
        return journey;
    }

    @Test
    public void idsComeBackUnderTheirTypesNewestFirstAndDeleteMatchesBothEnds() throws Exception {
        JourneyPlannerDbHelper db = new JourneyPlannerDbHelper(RuntimeEnvironment.getApplication());
        db.insertJourney(journey("Place of interest", "British Museum", "poi1", "Address", "Baker Street 221b", "street1"));
        // the journeys are stamped in whole seconds
        Thread.sleep(1100);
        db.insertJourney(journey("Station or stop", "Bank", "1000013", "Place of interest", "British Museum", "poi1"));

        List<Journey> journeys = db.queryRecentJourneys();
        assertEquals(2, journeys.size());
        assertEquals("1000013", journeys.get(0).fromStopID);
        Journey museum = journeys.get(1);
        assertEquals("poi1", museum.fromPoiID);
        // A place of interest keeps only its POI ID; the stop ID written with it comes back null.
        assertNull(museum.fromStopID);
        assertEquals("street1", museum.toStreetID);
        assertNull(museum.toPoiID);
        assertTrue(museum.isArriving);

        // The names match but To is typed Address instead of Place of interest, so nothing is
        // deleted; the null IDs show that IDs take no part in the match.
        db.deleteJourney(journey("Station or stop", "Bank", null, "Address", "British Museum", null));
        assertEquals(2, db.queryRecentJourneys().size());
        db.deleteJourney(journey("Station or stop", "Bank", null, "Place of interest", "British Museum", null));
        journeys = db.queryRecentJourneys();
        assertEquals(1, journeys.size());
        assertEquals("British Museum", journeys.get(0).from);
    }
}
