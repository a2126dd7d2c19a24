/*
 * Robolectric tests that start MainActivity through the launcher intent and check what a user
 * would see and cause: the gauge and memory texts, filling memory and its repeating alarm, the
 * dialog shown after cleaning, the toolbar menu, the promo widget and the ad frames. Before each
 * test, setUpDevice fixes the frame delay and sets a default memory state. setMemory feeds the
 * ActivityManager shadow that the app reads, and idle moves the main looper's clock on, so posted
 * and timed work runs only when a test asks for it. Stored preferences and scheduled alarms are
 * read back through the same application object.
 */
package me.empirical.android.application.fillmemory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.time.Duration;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The application that Robolectric gives the activity. Shadows set up through it are what the
     * activity sees.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * A frame takes no time, as on a device: by default each frame moves the clock on, and the
     * gauge's 1 ms timer, redrawing on each tick, would run through all its time in one idle.
     */
    @Before
    public void setUpDevice() {
        ShadowChoreographer.setFrameDelay(Duration.ZERO);
        // The default device: 2048 MB in total and 1024 MB free, not low on memory.
        setMemory(2048, 1024, false);
    }

    private void setMemory(long totalMb, long availableMb, boolean low) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // Megabytes to bytes (2^20). Multiplying by a long keeps 2048 MB (2147483648 bytes) from
        // overflowing an int.
        info.totalMem = totalMb * 1048576L;
        info.availMem = availableMb * 1048576L;
        info.lowMemory = low;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
    }

    /** Starts the app as the launcher does. */
    private ActivityController<MainActivity> launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Fails early if the manifest's launcher entry is no longer MainActivity.
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        // setup() runs create, start, postCreate, resume and makes the activity visible.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        // Lets the first work timed on the main looper run before any assertion reads the screen.
        idle(2);
        return controller;
    }

    private static void idle(long millis) {
        // Moves the paused main looper's clock forward and runs everything that falls due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** The root of the activity's layout, where the promo widget goes. */
    private static ViewGroup layoutRoot(MainActivity activity) {
        // The same lookup that ContentLoadService.addWidget uses, so tests find the widget where
        // it was appended.
        return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    @Test
    public void startsWithToolbarAndTotalRam() {
        MainActivity activity = launch().get();

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals(activity.getString(R.string.app_name), toolbar.getTitle().toString());
        assertEquals("2048 MB", text(activity, R.id.totalInfo));
        ViewGroup frame = activity.findViewById(R.id.activity_frame);
        assertTrue(frame.findViewById(R.id.totalInfo) != null);
    }

    @Test
    public void gaugeFollowsTheDeviceOnlyWhileResumed() {
        setMemory(2000, 800, false);
        ActivityController<MainActivity> controller = launch();
        // Used memory is total minus free: 2000 − 800 = 1200.
        assertEquals("1200 MB", text(controller.get(), R.id.phoneMemory));

        controller.pause();
        setMemory(2000, 500, false);
        idle(10);
        // Free memory changed, but the text is unchanged because the activity is paused.
        assertEquals("1200 MB", text(controller.get(), R.id.phoneMemory));

        controller.resume();
        idle(10);
        // After resuming, the gauge reads again: 2000 − 500 = 1500.
        assertEquals("1500 MB", text(controller.get(), R.id.phoneMemory));
    }

    @Test
    public void fillRamStoresBaselineSchedulesAlarmAndFills() throws Exception {
        // A low-memory device paces the fill slowest, so the tests' JVM stays small.
        setMemory(2000, 500, true);
        MainActivity activity = launch().get();
        // The reading before the fill, compared with later readings to see that memory was taken.
        long held = Long.parseLong(MainActivity.stringFromJNI());

        Button button = activity.findViewById(R.id.button1);
        button.performClick();

        assertTrue(preferences().getBoolean("SHOW_DIALOG_AFTER_CLEANING", false));
        // The baseline is the used memory at the click: 2000 − 500 = 1500.
        assertEquals(1500, preferences().getInt("INITIAL_MEGAS", 0));
        assertEquals(activity.getResources().getColor(R.color.buttonClicked), button.getCurrentTextColor());
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarmManager).peekNextScheduledAlarm();
        assertEquals(1000, alarm.getIntervalMs());

        // The reading grows without the main looper being idled, so the test waits in real time:
        // up to 50 tries of 100 ms, or 5 s.
        for (int wait = 0; wait < 50 && Long.parseLong(MainActivity.stringFromJNI()) <= held; wait++) {
            Thread.sleep(100);
        }
        assertTrue(Long.parseLong(MainActivity.stringFromJNI()) > held);
        assertFalse(button.isClickable());

        // With no task of the app running, the alarm relaunches it and stops.
        alarm.operation.send();
        // Lets the alarm's broadcast reach its receiver.
        idle(1);
        Intent relaunch = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), relaunch.getComponent().getClassName());
        assertTrue((relaunch.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertNull(shadowOf(alarmManager).peekNextScheduledAlarm());
    }

    @Test
    public void alarmDoesNothingWhileTheAppRuns() {
        // A task whose base activity is MainActivity makes the receiver see the app as running.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = new ComponentName(app, MainActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));

        app.sendBroadcast(new Intent(app, OnAlarmReceive.class));
        idle(1);

        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void cleanedDialogShowsFreedMegasOnceThenClosesApp() {
        // commit writes synchronously, so the values are stored before the launch reads them.
        preferences().edit().putBoolean("SHOW_DIALOG_AFTER_CLEANING", true).putInt("INITIAL_MEGAS", 1500).commit();
        setMemory(2000, 800, false);
        MainActivity activity = launch().get();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Freed memory is the baseline minus current use: 1500 − (2000 − 800) = 300.
        assertEquals("300 " + activity.getString(R.string.messageCleanDialog), text(dialog, android.R.id.message));
        // The flag is cleared as soon as the dialog shows, so a later launch shows no dialog.
        assertFalse(preferences().getBoolean("SHOW_DIALOG_AFTER_CLEANING", true));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(1);
        assertTrue(activity.isFinishing());

        // Usage grew since the fill: 1 MB is shown.
        preferences().edit().putBoolean("SHOW_DIALOG_AFTER_CLEANING", true).putInt("INITIAL_MEGAS", 1000).commit();
        activity = launch().get();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Here 1000 − 1200 gives −200, yet the message shows 1.
        assertEquals("1 " + activity.getString(R.string.messageCleanDialog), text(dialog, android.R.id.message));
        // Unlike the negative button, this one leaves the activity running.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(1);
        assertFalse(activity.isFinishing());
    }

    /** Starts the app and picks the item from the toolbar's menu. */
    private MainActivity chooseMenuItem(int id) {
        MainActivity activity = launch().get();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // performIdentifierAction returns true only when an item with that id was found and
        // handled.
        assertTrue(toolbar.getMenu().performIdentifierAction(id, 0));
        return activity;
    }

    @Test
    public void helpMenuShowsDialogThatOkCloses() {
        chooseMenuItem(R.id.help_menu_button);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(1);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void contactMenuOpensEmailChooser() {
        MainActivity activity = chooseMenuItem(R.id.action_contact_developer);

        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // A chooser intent carries the intent it offers in EXTRA_INTENT.
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto", email.getData().getScheme());
        // Uri.encode matches the subject's percent-encoded form in the mailto URI.
        assertTrue(email.getData().toString().contains("subject=" + Uri.encode(activity.getString(R.string.subjectEmail))));
    }

    @Test
    public void backButtonFinishes() {
        MainActivity activity = launch().get();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void promoWidgetListsItemsAndOpensStore() {
        ViewGroup root = layoutRoot(launch().get());
        // addWidget appends, so the widget is the root's last child.
        ViewGroup widget = (ViewGroup) root.getChildAt(root.getChildCount() - 1);

        assertEquals(2, widget.getChildCount());
        assertEquals("USPS Auto Tracking System\nMaterial Design\nFREE   \u2605 5.0   1 reviews", rowText(widget, 0));
        assertTrue(rowText(widget, 1).startsWith("iCloud Lock Activation Check\n"));
        widget.getChildAt(0).performClick();
        // Robolectric records the started activity instead of resolving it, so the web fallback is
        // not reached.
        assertEquals(Uri.parse("amzn://apps/android?p=me.empirical.android.app.uspstracker"),
                shadowOf(app).getNextStartedActivity().getData());
    }

    private static String rowText(ViewGroup widget, int index) {
        // Child 0 of a row is the icon, and child 1 is its text.
        return ((TextView) ((ViewGroup) widget.getChildAt(index)).getChildAt(1)).getText().toString();
    }

    @Test
    public void promoWidgetNeedsNetwork() {
        // With no active network, checkAndLoadPromoContent is false and no widget is added.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // The toolbar and the activity's frame only.
        assertEquals(2, layoutRoot(launch().get()).getChildCount());
    }

    @Test
    public void adBannerFramesShow() {
        MainActivity activity = launch().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.forAdAmazon).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.forAdGoogle).getVisibility());
    }
}
