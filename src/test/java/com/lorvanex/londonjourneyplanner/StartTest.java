package com.lorvanex.londonjourneyplanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lorvanex.londonjourneyplanner.listview.Item;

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
        Spinner from = (Spinner) activity.findViewById(R.id.spinnerFrom);
        System.out.println("From: " + from.getSelectedItem() + " [" + ((TextView) activity.findViewById(R.id.editTextFrom)).getHint() + "]");
        System.out.println("To: " + ((Spinner) activity.findViewById(R.id.spinnerTo)).getSelectedItem());
        System.out.println("Date: " + ((TextView) activity.findViewById(R.id.textDate)).getText()
                + ", time: " + ((TextView) activity.findViewById(R.id.textTime)).getText());
        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
        StringBuilder entries = new StringBuilder();
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            entries.append(((Item) drawer.getAdapter().getItem(i)).getTitle()).append("; ");
        }
        System.out.println("Drawer: " + entries);
        assertEquals("Journey planner; Departures; Tube status; Tube map; ", entries.toString());
    }
}
