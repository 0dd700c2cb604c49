/*
 * Drives MainActivity under Robolectric, with Geocoder answered by GivenGeocoder, through the
 * planner form, current-location lookups, My stops, recent searches, the ad listener and billing
 * results. Location tests push coordinates through the shadow LocationManager and read the
 * geocoded address back from the form. Tests that plan journeys start a server and check the sent
 * query with requested. GivenGeocoder's static fields are shared by every test, so each location
 * test sets them first and stopServer puts the present flag back.
 */
package com.lorvanex.londonjourneyplanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lorvanex.londonjourneyplanner.iab.IabResult;

import java.text.DateFormat;
import java.util.Arrays;
import java.util.GregorianCalendar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * The jobs that MainActivity joins: the planner's form, the current location, My stops, recent
 * searches, the ad listener and billing results.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GivenGeocoder.class)
public class MainActivityTest extends AppTestSupport {

    /**
     * Null in tests that start no server, which is why stopServer checks it before stopping.
     */
    private StandInServer server;

    @After
    public void stopServer() throws Exception {
        if (server != null) server.stop();
        // Without this, a test that turned the geocoder off would leave it off for every later
        // test.
        GivenGeocoder.present = true;
    }

    private static String textOf(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void reverseJourneySwapsTextsAndTypes() {
        MainActivity activity = startApp();
        fillPlanner(activity, 0, "Oxford Circus", 3, "British Museum");
        clickMenu(activity, R.id.menu_reverse_journey);
        // The spinner types swap along with the texts: From takes To's position 3 and To takes
        // From's 0.
        assertEquals(3, ((Spinner) activity.findViewById(R.id.spinnerFrom)).getSelectedItemPosition());
        assertEquals(0, ((Spinner) activity.findViewById(R.id.spinnerTo)).getSelectedItemPosition());
        assertEquals("British Museum", textOf(activity, R.id.editTextFrom));
        assertEquals("Oxford Circus", textOf(activity, R.id.editTextTo));
    }

    @Test
    public void dateTimeAndNowAreShown() {
        MainActivity activity = startApp();
        click(activity, R.id.imageButtonDate);
        DatePickerDialog dateDialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar months count from zero, so 0 is January and the picked date is 5 January 2027.
        dateDialog.updateDate(2027, 0, 5);
        pressOk();
        // The label is expected in the default locale's medium date format, so the check holds
        // under whatever locale the tests run in.
        assertEquals(DateFormat.getDateInstance(DateFormat.MEDIUM).format(new GregorianCalendar(2027, 0, 5).getTime()),
                textOf(activity, R.id.textDate));

        click(activity, R.id.imageButtonTime);
        TimePickerDialog timeDialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        timeDialog.updateTime(14, 30);
        pressOk();
        assertEquals(DateFormat.getTimeInstance(DateFormat.SHORT).format(new GregorianCalendar(2027, 0, 5, 14, 30).getTime()),
                textOf(activity, R.id.textTime));

        // Now replaces both picked values with fixed labels, not with the current date and time.
        click(activity, R.id.imageButtonNow);
        assertEquals("Today", textOf(activity, R.id.textDate));
        assertEquals("Now", textOf(activity, R.id.textTime));
    }

    /**
     * The shadow of the activity's LocationManager, through which tests switch providers off and
     * push locations.
     */
    private static ShadowLocationManager platformLocation(MainActivity activity) {
        return shadowOf((android.location.LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));
    }

    private static Location fix(double latitude, double longitude) {
        Location location = new Location(android.location.LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    @Test
    public void currentLocationFillsFromWithItsAddress() throws Exception {
        GivenGeocoder.addressLine = "10 Downing Street";
        GivenGeocoder.postalCode = "SW1A 2AA";
        // Permission is granted before the app starts, so choosing the current location needs no
        // permission request here.
        grantLocation();
        server = startServer();
        final MainActivity activity = startApp();
        fillPlanner(activity, 4, "", 0, "");
        platformLocation(activity).simulateLocation(fix(51.50336, -0.12765));
        // The From text is the geocoder's address line and postcode joined by ", ".
        waitUntil(() -> textOf(activity, R.id.editTextFrom).equals("10 Downing Street, SW1A 2AA"));

        // Reversed, the location is the destination
        ((EditText) activity.findViewById(R.id.editTextTo)).setText("Brixton");
        clickMenu(activity, R.id.menu_reverse_journey);
        clickMenu(activity, R.id.menu_plan_journey);
        // After the swap the coordinates go out as the destination, longitude before latitude,
        // with the URL-encoded address as the name: spaces become + and the comma becomes %2C.
        assertTrue(requested("&type_destination=coord&name_destination=-0.12765:51.50336:WGS84[DD.ddddd]:10+Downing+Street%2C+SW1A+2AA&"));
    }

    @Test
    public void currentLocationAsksForThePermissionAndGoesOnWhenGranted() throws Exception {
        GivenGeocoder.addressLine = "10 Downing Street";
        GivenGeocoder.postalCode = "SW1A 2AA";
        final MainActivity activity = startApp();
        // No permission is granted beforehand, so setting To's spinner to 4 here leads to a
        // permission request, which is read back from the activity's shadow.
        fillPlanner(activity, 0, "", 4, "");
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION));
        grantLocation();
        // The grant is delivered by calling the result callback directly, with the request's own
        // code and permissions, as the system would after the user agrees.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        platformLocation(activity).simulateLocation(fix(51.50336, -0.12765));
        waitUntil(() -> textOf(activity, R.id.editTextTo).equals("10 Downing Street, SW1A 2AA"));
    }

    @Test
    public void currentLocationWithoutGeocoderShowsTheFailure() throws Exception {
        // isPresent then reports false, so the location below should end in the no_geocoder alert
        // and leave To empty.
        GivenGeocoder.present = false;
        grantLocation();
        MainActivity activity = startApp();
        fillPlanner(activity, 0, "", 4, "");
        platformLocation(activity).simulateLocation(fix(51.5, -0.1));
        // Runs the tasks posted to the main looper, so the alert exists before it is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.no_geocoder),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("", textOf(activity, R.id.editTextTo));
    }

    @Test
    public void currentLocationWithLocationOffSaysSo() {
        grantLocation();
        MainActivity activity = startApp();
        // Every provider named here is switched off, so no source of location is left.
        for (String provider : new String[]{"gps", "network", "passive", "fused"}) {
            platformLocation(activity).setProviderEnabled(provider, false);
        }
        fillPlanner(activity, 4, "", 0, "");
        // The error appears as soon as the spinner is set, before any location is pushed, through
        // an ErrorDialogFragment under the tag locationError.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("locationError") instanceof ErrorDialogFragment);
        assertEquals(activity.getString(R.string.location_off),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void busStopAndStationSavedAsHomeAndWorkOpenFromTheDrawer() throws Exception {
        server = startServer();
        final MainActivity activity = startApp();
        pressDrawerEntry(activity, "Departures", false);
        ((EditText) activity.findViewById(R.id.editBus)).setText("Oxford Circus");
        // Searching buses by this name opens a BusDeparturesFragment, whose menu then saves the
        // stop as Home once pressOk confirms.
        click(activity, R.id.imageButtonSearchBus);
        waitUntil(() -> screen(activity) instanceof BusDeparturesFragment);
        clickMenu(activity, R.id.menu_mystops_home);
        pressOk();

        pressDrawerEntry(activity, "Departures", false);
        ExpandableListView lines = (ExpandableListView) activity.findViewById(R.id.expandableListTube);
        lines.expandGroup(9);
        // Victoria line: group 9, its stations from position 10 on; Oxford Circus is its tenth
        lines.performItemClick(null, 10 + 9, 0);
        waitUntil(() -> screen(activity) instanceof StationDeparturesFragment);
        clickMenu(activity, R.id.menu_mystops_work);
        pressOk();
        // Saving both stops adds a My stops heading with Home and Work entries to the drawer.
        assertTrue(drawerTitles(activity).containsAll(java.util.Arrays.asList("My stops", "Home", "Work")));

        pressDrawerEntry(activity, "Home", false);
        waitUntil(() -> screen(activity) instanceof BusDeparturesFragment);
        assertEquals("Oxford Circus", textOf(activity, R.id.textViewStopName));
        pressDrawerEntry(activity, "Work", false);
        waitUntil(() -> screen(activity) instanceof StationDeparturesFragment);
        // The station's name is shown with a trailing full stop.
        assertEquals("Oxford Circus.", textOf(activity, R.id.textViewStationName));
    }

    @Test
    public void recentSearchesAreListedOpenedAndDeleted() throws Exception {
        server = startServer();
        final MainActivity activity = startApp();
        fillPlanner(activity, 0, "Oxford Circus", 0, "Brixton");
        clickMenu(activity, R.id.menu_plan_journey);
        waitUntil(() -> screen(activity) instanceof RoutesFragment);
        pressDrawerEntry(activity, "Departures", false);
        ((EditText) activity.findViewById(R.id.editBus)).setText("73");
        click(activity, R.id.imageButtonSearchBus);
        waitUntil(() -> screen(activity) instanceof BusDeparturesFragment);
        // One planned journey and one bus search each add a heading and an entry to the drawer,
        // and the journey is listed by its From text.
        assertTrue(drawerTitles(activity).containsAll(java.util.Arrays.asList("Recent journeys", "Oxford Circus", "Recent buses", "73")));

        // Opening a recent journey switches back to the planner without waiting and refills both
        // ends.
        pressDrawerEntry(activity, "Oxford Circus", false);
        assertTrue(screen(activity) instanceof PlannerFragment);
        assertEquals("Oxford Circus", textOf(activity, R.id.editTextFrom));
        assertEquals("Brixton", textOf(activity, R.id.editTextTo));

        // Pressed with true, the entry is removed rather than opened: because 73 was its only
        // entry, the Recent buses heading goes too, while recent journeys stay.
        pressDrawerEntry(activity, "73", true);
        assertFalse(drawerTitles(activity).contains("Recent buses"));
        assertTrue(drawerTitles(activity).contains("Recent journeys"));
    }

    @Test
    public void adViewReportsNoFill() {
        startApp();
        // The ad listener reports its failed load as a toast naming the callback and the reason.
        assertEquals("onAdFailedToLoad(No fill)", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void billingResultReadsItsMessage() {
        IabResult failed = new IabResult(7, "Purchase failed");
        // A failure's message is the given text, followed by the response code and its text in
        // brackets.
        assertEquals("Purchase failed (response: 7:Item already owned)", failed.getMessage());
        assertTrue(failed.isFailure());
        IabResult ok = new IabResult(0, " ");
        // With a blank message, only the code and its text remain.
        assertEquals("0:OK", ok.getMessage());
        assertTrue(ok.isSuccess());
    }
}
