/*
 * Runs the app's network jobs against a local server, with a fresh server and MainActivity for
 * each test. The tests cover journey planning with its routes, legs, maps and earlier and later
 * pages, ambiguous and unknown names, bus and tube departures, nearby buses, line status and the
 * tube map. Each test fills the planner or the departures screen, waits for the screen the answer
 * opens, and then reads that screen's list rows or checks the sent query through requested. The
 * line-status test stops and restarts the shared server, and it writes the status file the server
 * reads into a temporary folder.
 */
package com.lorvanex.londonjourneyplanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Parcel;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvanex.londonjourneyplanner.listview.Item;
import com.lorvanex.londonjourneyplanner.model.BusDeparture;
import com.lorvanex.londonjourneyplanner.model.PartialRoute;
import com.lorvanex.londonjourneyplanner.util.Utils;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/**
 * The jobs that call the servers, run from MainActivity against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkJobsTest extends AppTestSupport {

    /**
     * A folder created before each test and deleted after it; it holds the status file used by the
     * line-status test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private StandInServer server;
    private MainActivity activity;

    /**
     * Runs before each test, so every test gets its own server and a newly started activity.
     */
    @Before
    public void start() throws Exception {
        server = startServer();
        activity = startApp();
    }

    @After
    public void stop() throws Exception {
        // Stops whichever server the field holds when the test ends, including one the test
        // restarted.
        server.stop();
    }

    private ListView list(int id) {
        return (ListView) activity.findViewById(id);
    }

    /**
     * Waits until the activity's current screen is an instance of the given class, so a subclass
     * also matches.
     */
    private void waitForScreen(final Class<?> screenClass) throws Exception {
        waitUntil(() -> screenClass.isInstance(screen(activity)));
    }

    /**
     * Fills both ends and presses Plan journey without waiting for the answer.
     */
    private void plan(int fromType, String from, int toType, String to) throws Exception {
        fillPlanner(activity, fromType, from, toType, to);
        clickMenu(activity, R.id.menu_plan_journey);
    }

    private static int minutes(String time) throws Exception {
        // Parses an HH:mm time into minutes since the epoch; both times fall on the same day in
        // the same zone, so only their difference is meaningful.
        return (int) (new SimpleDateFormat("HH:mm", Locale.UK).parse(time).getTime() / 60000);
    }

    @Test
    public void journeyShowsRoutesLegsInfoMapAndEarlierAndLater() throws Exception {
        plan(0, "Oxford Circus", 0, "Brixton");
        waitForScreen(RoutesFragment.class);
        ListView routes = list(R.id.listViewRoutes);
        assertEquals(2, routes.getAdapter().getCount());
        String firstDeparture = text(row(routes, 0), R.id.textRouteDepartTime);
        assertEquals("15m", text(row(routes, 0), R.id.textRouteDurationTime));

        row(routes, 0).findViewById(R.id.imageButtonRouteMap).performClick();
        // The route's map button starts an ACTION_VIEW intent with the route image's URL instead
        // of opening a screen.
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        assertTrue(map.getDataString().startsWith("http://journey-planner.example/tflfileimage.php?Filename=route_"));

        clickRow(routes, 0);
        // Clicking a route opens its legs straight away, in a list that reuses the listViewRoutes
        // id.
        assertTrue(screen(activity) instanceof PartialRoutesFragment);
        View leg = row(list(R.id.listViewRoutes), 0);
        assertEquals("Victoria line towards Brixton", text(leg, R.id.textPartialRouteDescription));
        assertEquals("15 minutes", text(leg, R.id.textPartialRouteDuration));
        leg.findViewById(R.id.imageButtonPartialRouteInfo).performClick();
        assertEquals("Trains on the Victoria line run about every 4 minutes.\r\n\r\n",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        leg.findViewById(R.id.imageButtonPartialRouteMap).performClick();
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().endsWith("&point=departure"));

        // Back returns to the routes screen, whose menu offers the earlier and later pages.
        activity.onBackPressed();
        clickMenu(activity, R.id.menu_routes_prev);
        // Waits for the new page and not just for the screen, because the routes screen is already
        // showing before the answer arrives.
        waitUntil(() -> screen(activity) instanceof RoutesFragment && !firstDeparture.equals(text(row(list(R.id.listViewRoutes), 0), R.id.textRouteDepartTime)));
        String earlier = text(row(list(R.id.listViewRoutes), 0), R.id.textRouteDepartTime);
        // The difference is folded into the range -720 to 719 minutes, so a page that crosses
        // midnight still reads right: with the first departure at 00:10 and the earlier one at
        // 23:30, 1410 - 10 + 720 = 2120, floorMod 1440 gives 680, and 680 - 720 = -40.
        assertEquals(-40, Math.floorMod(minutes(earlier) - minutes(firstDeparture) + 720, 1440) - 720);
        clickMenu(activity, R.id.menu_routes_next);
        // Paging later from the earlier page brings back the first page's departure.
        waitUntil(() -> firstDeparture.equals(text(row(list(R.id.listViewRoutes), 0), R.id.textRouteDepartTime)));
    }

    @Test
    public void ambiguousNameListsNamesThenPlansWithThePick() throws Exception {
        plan(0, "Oxford Circus", 0, "Tower");
        // Tower matches more than one place, so a list of names opens instead of routes.
        waitForScreen(LocationNamesFragment.class);
        ListView names = list(R.id.listViewNames);
        assertEquals("Tower Hill", names.getAdapter().getItem(0).toString());
        assertEquals("Tower Gateway", names.getAdapter().getItem(1).toString());
        clickRow(names, 0);
        waitForScreen(RoutesFragment.class);
        // The title keeps the typed name, while the legs below end at the picked Tower Hill.
        assertEquals("Oxford Circus to Tower", ((TextView) activity.findViewById(R.id.textRoutesTitle)).getText().toString());
        clickRow(list(R.id.listViewRoutes), 0);
        ListView legs = list(R.id.listViewRoutes);
        assertEquals("Tower Hill", ((PartialRoute) legs.getAdapter().getItem(legs.getAdapter().getCount() - 1)).arrivalPointName);
    }

    @Test
    public void homeSavedFromTheRoutesKeepsTheDestinationsId() throws Exception {
        plan(0, "Oxford Circus", 0, "Tower");
        waitForScreen(LocationNamesFragment.class);
        clickRow(list(R.id.listViewNames), 0);
        waitForScreen(RoutesFragment.class);
        clickMenu(activity, R.id.menu_mystops_home);
        // Picks the second entry of the dialog the menu opens; the saved stop code is then checked
        // against the destination picked from the names list.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("1000238", activity.getSharedPreferences(Utils.SHARED_PREFERENCES, Context.MODE_PRIVATE)
                .getString(Utils.PREF_HOME_STOP_CODE, null));

        pressDrawerEntry(activity, "Home", false);
        assertTrue(screen(activity) instanceof PlannerFragment);
        // Home then reopens the planner with the typed Tower as To.
        assertEquals("Tower", ((EditText) activity.findViewById(R.id.editTextTo)).getText().toString());
    }

    @Test
    public void nameMatchingNothingShowsTheMessage() throws Exception {
        plan(0, "Oxford Circus", 0, "Nowhere at all");
        // While the request runs, the latest alert is the progress dialog, since ProgressDialog is
        // an AlertDialog; waiting past it reaches the error.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        assertEquals("Could not identify the 'To' location. Check that this is a valid location in London.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void emptyFromOrToSendsNothing() throws Exception {
        plan(0, "Oxford Circus", 0, "");
        plan(0, "", 0, "Brixton");
        // Neither empty end shows any dialog, not even a progress dialog, and the planner stays
        // open.
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(screen(activity) instanceof PlannerFragment);
    }

    @Test
    public void eachEndIsRequestedByItsType() throws Exception {
        // Spinner position 2 is sent as type address and position 1 as locator, and each end is
        // placed in London.
        plan(2, "221b Baker Street", 1, "SW1A 1AA");
        assertTrue(requested("&place_origin=London&type_origin=address&name_origin=221b+Baker+Street&"
                + "place_destination=London&type_destination=locator&name_destination=SW1A+1AA&itdDate="));
    }

    @Test
    public void postcodeToPlaceOfInterestStartsWithAWalk() throws Exception {
        plan(1, "SW1A 1AA", 3, "British Museum");
        // Position 3 is sent as type poi.
        assertTrue(requested("&type_destination=poi&name_destination=British+Museum&itdDate="));
        waitForScreen(RoutesFragment.class);
        clickRow(list(R.id.listViewRoutes), 0);
        assertEquals("Walk towards Green Park", text(row(list(R.id.listViewRoutes), 0), R.id.textPartialRouteDescription));
    }

    @Test
    public void walkingAddsAWalkingRoute() throws Exception {
        fillPlanner(activity, 0, "Green Park", 0, "Oxford Circus");
        // Ticking walking adds trlTMOT=100 to the query and adds a third route.
        activity.findViewById(R.id.checkBoxWalking).performClick();
        clickMenu(activity, R.id.menu_plan_journey);
        assertTrue(requested("&trlTMOT=100&"));
        waitForScreen(RoutesFragment.class);
        ListView routes = list(R.id.listViewRoutes);
        assertEquals(3, routes.getAdapter().getCount());
        assertEquals(View.VISIBLE, row(routes, 0).findViewById(R.id.textRouteInfo).getVisibility());
        // Row 0's view is passed back for reuse as row 2, so the adapter must hide the info line
        // it showed for row 0; keeping the old visibility would fail here.
        View reused = routes.getAdapter().getView(2, row(routes, 0), routes);
        assertEquals(View.GONE, reused.findViewById(R.id.textRouteInfo).getVisibility());
        clickRow(routes, 2);
        ListView legs = list(R.id.listViewRoutes);
        // The third route, the walking one, has a single leg.
        assertEquals(1, legs.getAdapter().getCount());
        assertEquals("Walk towards Oxford Circus", text(row(legs, 0), R.id.textPartialRouteDescription));
    }

    /**
     * This test alone adds GivenGeocoder as a shadow, on top of the class's runner setup.
     */
    @Test
    @Config(shadows = GivenGeocoder.class)
    public void currentLocationIsPlannedFrom() throws Exception {
        GivenGeocoder.addressLine = "Buckingham Palace";
        GivenGeocoder.postalCode = "SW1A 1AA";
        grantLocation();
        fillPlanner(activity, 4, "", 0, "Brixton");
        Location fix = new Location("gps");
        fix.setLatitude(51.50101);
        fix.setLongitude(-0.14156);
        shadowOf((android.location.LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // Plan is pressed only once the address has filled From, so the request carries the
        // coordinates.
        waitUntil(() -> ((EditText) activity.findViewById(R.id.editTextFrom)).getText().length() > 0);
        clickMenu(activity, R.id.menu_plan_journey);
        // The coordinate name gives longitude first, then latitude, then the encoded address.
        assertTrue(requested("&type_origin=coord&name_origin=-0.14156:51.50101:WGS84[DD.ddddd]:Buckingham+Palace%2C+SW1A+1AA&"));
        waitForScreen(RoutesFragment.class);
        clickRow(list(R.id.listViewRoutes), 0);
        // The first leg starts at the geocoded address rather than at a stop name.
        assertEquals("Buckingham Palace, SW1A 1AA", text(row(list(R.id.listViewRoutes), 0), R.id.textPartialRouteStop));
    }

    /**
     * Opens Departures, types the text into the bus box and presses search, without waiting for a
     * result.
     */
    private void searchBuses(String text) {
        pressDrawerEntry(activity, "Departures", false);
        ((EditText) activity.findViewById(R.id.editBus)).setText(text);
        click(activity, R.id.imageButtonSearchBus);
    }

    @Test
    public void busesByRouteListEachStopOnItsRow() throws Exception {
        searchBuses("73");
        waitForScreen(BusDeparturesFragment.class);
        ListView buses = list(R.id.listViewBuses);
        // A route number gives six rows, each titled with a stop, with the route's destination at
        // the end of the subtitle.
        assertEquals(6, buses.getAdapter().getCount());
        assertEquals("Oxford Circus", text(row(buses, 0), R.id.textViewEntryTitleTop));
        assertTrue(text(row(buses, 0), R.id.textViewEntrySubtitleBottom).endsWith(" to Stoke Newington"));

        // The screen's arguments as the system keeps them when it saves the screen
        Parcel parcel = Parcel.obtain();
        // Writing the Bundle to a Parcel and reading it back copies it as the system would store
        // it, so this fails if the departure cannot be serialized.
        screen(activity).getArguments().writeToParcel(parcel, 0);
        // Rewinds to the start; reading from the end of the written data would find nothing.
        parcel.setDataPosition(0);
        // The test's class loader lets BusDeparture be resolved when the serialized value is read
        // back.
        Bundle kept = parcel.readBundle(getClass().getClassLoader());
        assertEquals("73", ((BusDeparture) kept.getSerializable("departure")).from);
    }

    @Test
    public void busesByStopNameAreGroupedByRoute() throws Exception {
        searchBuses("Trafalgar");
        waitForScreen(BusDeparturesFragment.class);
        ListView buses = list(R.id.listViewBuses);
        // A stop name gives eight rows: a section for each of the two routes, with entries under
        // them.
        assertEquals(8, buses.getAdapter().getCount());
        int sections = 0;
        for (int i = 0; i < 8; i++) {
            Item item = (Item) buses.getAdapter().getItem(i);
            if (item.isSection()) {
                sections++;
                assertTrue(item.getTitle().equals("24") || item.getTitle().equals("453"));
            } else {
                // Each entry reads as route and destination, for one of the two routes found.
                assertTrue(text(row(buses, i), R.id.textViewEntryTitleLeft).matches("(24 to Hampstead Heath|453 to Deptford Bridge)"));
            }
        }
        assertEquals(2, sections);
    }

    @Test
    public void emptyBusBoxSendsNothing() {
        searchBuses("");
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(screen(activity) instanceof DeparturesFragment);
    }

    @Test
    public void nearbyBusesAreFoundFromTheLocation() throws Exception {
        grantLocation();
        pressDrawerEntry(activity, "Departures", false);
        Location fix = new Location("gps");
        fix.setLatitude(51.4966);
        fix.setLongitude(-0.1442);
        // Nearby is pressed before the location is pushed, so the location arrives while the app
        // is listening for it.
        clickMenu(activity, R.id.menu_nearby);
        shadowOf((android.location.LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        waitForScreen(BusDeparturesFragment.class);
        ListView buses = list(R.id.listViewBuses);
        assertEquals(8, buses.getAdapter().getCount());
        assertTrue(text(row(buses, 1), R.id.textViewEntryTitleTop).endsWith(" - Victoria Station"));
        // Nearby results are not saved among recent buses.
        assertTrue(!drawerTitles(activity).contains("Recent buses"));
        activity.onBackPressed();
        assertTrue(screen(activity) instanceof DeparturesFragment);
    }

    @Test
    public void tubeDeparturesShowPlatformsAndTrains() throws Exception {
        pressDrawerEntry(activity, "Departures", false);
        ExpandableListView lines = (ExpandableListView) activity.findViewById(R.id.expandableListTube);
        lines.expandGroup(0);
        // Bakerloo's stations follow its group; Oxford Circus is its nineteenth
        lines.performItemClick(null, 1 + 18, 0);
        waitForScreen(StationDeparturesFragment.class);
        ListView platforms = list(R.id.listViewPlatforms);
        assertEquals(8, platforms.getAdapter().getCount());
        // Row 0 is a platform section and row 1 is a train, with its minutes to arrival.
        assertEquals("Platform 1", ((Item) platforms.getAdapter().getItem(0)).getTitle());
        assertEquals("Harrow & Wealdstone", text(row(platforms, 1), R.id.textViewEntryTitleLeft));
        assertTrue(text(row(platforms, 1), R.id.textViewEntrySubtitleRight).matches("\\d+ min\\(s\\)"));
        // Opening a station saves it under Recent stations.
        assertTrue(drawerTitles(activity).contains("Recent stations"));

        // The Circle's trains at Notting Hill Gate, not the Central's
        pressDrawerEntry(activity, "Departures", false);
        lines = (ExpandableListView) activity.findViewById(R.id.expandableListTube);
        // With only group 2 open, groups 0 and 1 keep positions 0 and 1 and group 2's stations
        // begin at 3, so 3 + 33 is its thirty-fourth station.
        lines.expandGroup(2);
        lines.performItemClick(null, 3 + 33, 0);
        waitForScreen(StationDeparturesFragment.class);
        assertEquals("Hammersmith", text(row(list(R.id.listViewPlatforms), 1), R.id.textViewEntryTitleLeft));
    }

    @Test
    public void lineStatusListsDisruptionsFirstAndRefreshes() throws Exception {
        // The server is stopped so it can be restarted on a folder holding a status file the test
        // controls.
        server.stop();
        File data = folder.newFolder();
        File status = new File(data, "line_status.csv");
        // One line per disrupted line, giving its name, status and message separated by |.
        Files.write(status.toPath(), ("Victoria|Part Suspended|No service north of Seven Sisters.\n"
                + "Central|Minor Delays|Signal failure.\n").getBytes(StandardCharsets.UTF_8));
        server = startServer(data);
        pressDrawerEntry(activity, "Tube status", false);
        // The badge counts the two disrupted lines once the status has loaded.
        waitUntil(() -> "2".equals(((TextView) activity.findViewById(R.id.textViewBadService)).getText().toString()));
        ListView lines = list(R.id.listViewService);
        // Disrupted lines come first, Central before Victoria, and Bakerloo heads the rest.
        assertEquals("Central", text(row(lines, 0), R.id.textTitle));
        assertEquals("Victoria", text(row(lines, 1), R.id.textTitle));
        assertEquals("Part Suspended", text(row(lines, 1), R.id.textSubtitle));
        assertEquals("Bakerloo", text(row(lines, 2), R.id.textTitle));
        clickRow(lines, 1);
        assertEquals("No service north of Seven Sisters.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // An empty file means no disruptions, so after the refresh the badge is hidden.
        Files.write(status.toPath(), new byte[0]);
        clickMenu(activity, R.id.menu_refresh);
        waitUntil(() -> activity.findViewById(R.id.textViewBadService).getVisibility() == View.GONE);

        server.stop();
        clickMenu(activity, R.id.menu_refresh);
        // With the server down, the refresh fails and the badge shows the network message instead.
        waitUntil(() -> "No network connection".equals(((TextView) activity.findViewById(R.id.textViewBadService)).getText().toString()));

        // Leaving the screen while the status is still on its way
        try (ServerSocket silent = new ServerSocket(0)) {
            // accept gives up after ten seconds and throws, failing the test if no request reaches
            // this socket.
            silent.setSoTimeout(10000);
            // Points the HTTP proxy port at this socket, which accepts the refresh's request and
            // never answers it.
            System.setProperty("http.proxyPort", String.valueOf(silent.getLocalPort()));
            clickMenu(activity, R.id.menu_refresh);
            pressDrawerEntry(activity, "Departures", false);
            // Closing the accepted connection ends the request with an error after the screen has
            // already changed.
            silent.accept().close();
        }
        // The progress dialog must be dismissed even though its screen is gone, and the app must
        // stay on Departures.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(screen(activity) instanceof DeparturesFragment);
        // Restarted so that stop has a running server to stop after the test.
        server = startServer(data);
    }

    @Test
    public void tubeMapShowsTheMap() throws Exception {
        pressDrawerEntry(activity, "Tube map", false);
        WebView map = (WebView) activity.findViewById(R.id.webViewTubeMap);
        // The web view loads the map from the app's assets.
        assertEquals("file:///android_asset/standard-tube-map.gif", shadowOf(map).getLastLoadedUrl());
        // read returns -1 only on an empty stream, so this shows the asset holds at least one
        // byte.
        assertTrue(activity.getAssets().open("standard-tube-map.gif").read() >= 0);
    }
}
