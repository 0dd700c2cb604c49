package com.lorvanex.londonjourneyplanner;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lorvanex.londonjourneyplanner.listview.Item;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import standin.StandInServer;

/**
 * Starts the app as a user does, against the stand-in server, and waits for its background work.
 */
public abstract class AppTestSupport {

    protected static StandInServer startServer() throws Exception {
        return startServer(new File("stubs/data"));
    }

    protected static StandInServer startServer(File dataDir) throws Exception {
        StandInServer server = new StandInServer(dataDir, new File("src/main/res/raw"), 0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        return server;
    }

    protected static MainActivity startApp() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Grants the location permission, as a user who has granted it. */
    protected static void grantLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** Runs the main looper until the condition holds, failing after ten seconds. */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Chooses the menu item as a user does. */
    protected static void clickMenu(MainActivity activity, int itemId) {
        shadowOf(activity).clickMenuItem(itemId);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses a view as a user does. */
    protected static void click(MainActivity activity, int viewId) {
        activity.findViewById(viewId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses the latest dialog's OK. */
    protected static void pressOk() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Fills the planner's form: a spinner position and a text for each end. */
    protected static void fillPlanner(MainActivity activity, int fromType, String from, int toType, String to) {
        ((Spinner) activity.findViewById(R.id.spinnerFrom)).setSelection(fromType);
        ((Spinner) activity.findViewById(R.id.spinnerTo)).setSelection(toType);
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) activity.findViewById(R.id.editTextFrom)).setText(from);
        ((EditText) activity.findViewById(R.id.editTextTo)).setText(to);
    }

    /** Presses a row of a list as a user does. */
    protected static void clickRow(ListView list, int position) {
        list.performItemClick(row(list, position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The drawer's entry with the given title, pressed or long pressed. */
    protected static void pressDrawerEntry(MainActivity activity, String title, boolean longPress) {
        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            if (title.equals(((Item) drawer.getAdapter().getItem(i)).getTitle())) {
                if (longPress) {
                    drawer.getOnItemLongClickListener().onItemLongClick(drawer, row(drawer, i), i, i);
                } else {
                    clickRow(drawer, i);
                }
                return;
            }
        }
        throw new AssertionError("no drawer entry " + title);
    }

    protected static List<String> drawerTitles(MainActivity activity) {
        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            titles.add(((Item) drawer.getAdapter().getItem(i)).getTitle());
        }
        return titles;
    }

    /** Whether a request the app logged holds the given part. */
    protected static boolean requested(String part) {
        return ShadowLog.getLogsForTag("MyLondonJourneyPlanner").stream().anyMatch(log -> log.msg.contains(part));
    }

    protected static Fragment screen(MainActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }
}
