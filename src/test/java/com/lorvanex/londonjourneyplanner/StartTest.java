/*
 * Starts the server and the app, then prints the first screen's title, the From and To spinners
 * with From's hint, the date, the time and the drawer entries to standard output. It checks that
 * the planner is shown in a laid-out content frame and that the drawer holds exactly four entries
 * in order.
 */
package com.lorvanex.londonjourneyplanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Spinner;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app and prints what its first screen shows; README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestSupport {

    @Test
    public void opensOnThePlannerWithTheDrawer() throws Exception {
        startServer();
        MainActivity activity = startApp();
        System.out.println("Title: " + activity.getSupportActionBar().getTitle());
        assertTrue(screen(activity) instanceof PlannerFragment);
        // A height above zero shows the layout has been measured and not only inflated.
        assertTrue(activity.findViewById(R.id.content_frame).getHeight() > 0);
        Spinner from = (Spinner) activity.findViewById(R.id.spinnerFrom);
        System.out.println("From: " + from.getSelectedItem() + " [" + ((TextView) activity.findViewById(R.id.editTextFrom)).getHint() + "]");
        System.out.println("To: " + ((Spinner) activity.findViewById(R.id.spinnerTo)).getSelectedItem());
        System.out.println("Date: " + ((TextView) activity.findViewById(R.id.textDate)).getText()
                + ", time: " + ((TextView) activity.findViewById(R.id.textTime)).getText());
        System.out.println("Drawer: " + drawerTitles(activity));
        // On a first start no recent or saved entries appear, only the four main screens in this
        // order.
        assertEquals(Arrays.asList("Journey planner", "Departures", "Tube status", "Tube map"), drawerTitles(activity));
    }
}
