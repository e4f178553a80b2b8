/*
 * Robolectric tests of the home screen as seen from outside. They cover the ViewSwitcher's two
 * scenes (s1, the home slots, and the searchable app list), the slot, clock and date pickers,
 * flings, the calendar line, uninstalling and the crash handler. Each test installs apps and
 * stores preferences through Host before home() starts MainActivity. It then drives views by
 * clicks, long clicks and flings, and reads back started intents, toasts and dialogs. started()
 * takes one intent off the shadow's queue, so null means nothing was launched since the last
 * check.
 */
package com.solsaza.adeclutteredlauncher.main;

import com.solsaza.adeclutteredlauncher.Host;

import static com.solsaza.adeclutteredlauncher.Host.filter;
import static com.solsaza.adeclutteredlauncher.Host.fling;
import static com.solsaza.adeclutteredlauncher.Host.install;
import static com.solsaza.adeclutteredlauncher.Host.labels;
import static com.solsaza.adeclutteredlauncher.Host.prefs;
import static com.solsaza.adeclutteredlauncher.Host.rows;
import static com.solsaza.adeclutteredlauncher.Host.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.os.SystemClock;
import android.provider.CalendarContract;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.recyclerview.widget.RecyclerView;

import com.solsaza.adeclutteredlauncher.R;
import com.solsaza.adeclutteredlauncher.global.MyHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    private void home() {
        controller = start();
        activity = controller.get();
    }

    private ViewSwitcher switcher() {
        return activity.findViewById(R.id.viewswitcher);
    }

    private boolean onHome() {
        return switcher().getCurrentView() == activity.findViewById(R.id.s1);
    }

    private RecyclerView list() {
        return activity.findViewById(R.id.appslist_recyclerview);
    }

    private TextView view(int id) {
        return activity.findViewById(id);
    }

    private boolean flingUp() {
        // An upward move of 350 px at x = 100 opens the app list.
        return fling(switcher(), 100, 400, 100, 50);
    }

    /** Removes the app, so that starts which no longer resolve fail as on a device. */
    private void uninstall(String pack) {
        shadowOf(activity.getPackageManager()).removePackage(pack);
        // With activity checking on, starting an intent that no longer resolves throws as on a
        // device, instead of just being recorded.
        shadowOf(activity.getApplication()).checkActivities(true);
    }

    private void assertErrorShown() {
        // The error toast is how MainActivity reports a launch that failed.
        assertEquals(activity.getString(R.string.error), ShadowToast.getTextOfLatestToast());
    }

    private ComponentName started() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent();
    }

    @Test
    public void homeScreenShowsSlotsAndClockAndHomePressReturnsToIt() {
        install("com.a", "Apple", false);
        install("com.b", "Banana", false);
        home();
        for (int id : new int[]{R.id.textview_main_scene1_app1, R.id.textview_main_scene1_app2,
                R.id.textview_main_scene1_app3, R.id.textview_main_scene1_app4}) {
            assertEquals(activity.getString(R.string.mainactivity_scene1_defaultapp), view(id).getText().toString());
        }
        assertEquals(View.VISIBLE, view(R.id.textclock_main).getVisibility());
        flingUp();
        assertFalse(onHome());
        // A new MAIN intent, as a Home press delivers, switches back to s1.
        controller.newIntent(new Intent(Intent.ACTION_MAIN));
        assertTrue(onHome());
        flingUp();
        // Pausing and stopping while the list is showing also leaves the home scene in front.
        controller.pause().stop();
        assertTrue(onHome());
    }

    @Test
    public void laterStartAppliesTheStoredCutoutPaddings() {
        // These values are stored before the start, so the first layout must already use 12, 40
        // and 150.
        prefs().commitIntForKey(MyHelper.sp_key_dateorcal_padding_start, 12);
        prefs().commitIntForKey(MyHelper.sp_key_dateorcal_padding_end, 40);
        prefs().commitIntForKey(MyHelper.sp_key_dateorcal_maxwidth, 150);
        home();
        TextView date = view(R.id.textdate_main);
        assertEquals(12, date.getPaddingLeft());
        assertEquals(40, date.getPaddingRight());
        assertEquals(150, date.getLayoutParams().width);
    }

    @Test
    public void appListIsSortedWithoutThisAppAndFlingOrBackReturns() {
        install("com.z", "Zebra", false);
        install("com.a", "apple", false);
        install("com.m", "Mango", false);
        home();
        assertTrue(flingUp());
        assertFalse(onHome());
        // Sorting ignores case: "apple" comes before "Mango" and "Zebra".
        assertEquals(Arrays.asList("apple", "Mango", "Zebra"), labels(list()));
        // A downward fling of 350 px on the list returns to home.
        fling(switcher(), 100, 50, 100, 400);
        assertTrue(onHome());
        flingUp();
        activity.onBackPressed();
        assertTrue(onHome());
    }

    @Test
    public void searchIgnoresAccentsLaunchesALoneMatchAndShowsTheNoMatchRow() {
        ComponentName cafe = install("com.cafe", "Café", false);
        install("com.calc", "Calculator", false);
        home();
        flingUp();
        ((EditText) activity.findViewById(R.id.searchview_main_scene2_appslist)).setText("CAFE");
        assertEquals(cafe, started());
        assertTrue(onHome());

        flingUp();
        ((EditText) activity.findViewById(R.id.searchview_main_scene2_appslist)).setText("xyz");
        // With no match, the list holds only the no-match row.
        assertEquals(Arrays.asList(activity.getString(R.string.mainactivity_scene2_nomatch)), labels(list()));
        // Resuming clears the launch guard, so the next assertion shows that tapping the no-match
        // row starts nothing and keeps the list open.
        controller.pause().resume();
        rows(list()).get(0).performClick();
        assertNull(started());
        assertFalse(onHome());
    }

    @Test
    public void rowTapLaunchesWithLauncherFlagsOnce() {
        install("com.a", "Apple", false);
        install("com.b", "Banana", false);
        home();
        flingUp();
        rows(list()).get(0).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(new ComponentName("com.a", "com.a.Main"), intent.getComponent());
        // The launch flags are exactly NEW_TASK and RESET_TASK_IF_NEEDED, with nothing added.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED, intent.getFlags());
        assertTrue(onHome());
        rows(list()).get(1).performClick();
        // A second tap right after a launch starts nothing until the activity is paused and
        // resumed.
        assertNull(started());
        controller.pause().resume();
        rows(list()).get(1).performClick();
        assertEquals(new ComponentName("com.b", "com.b.Main"), started());
    }

    @Test
    public void slotPicksStoresLaunchesAndRepicksAndForgetsAGoneApp() {
        ComponentName apple = install("com.a", "Apple", false);
        ComponentName mango = install("com.m", "Mango", false);
        // A stored slot whose package is not installed shows the default text, and its class key
        // is cleared at start.
        prefs().commitStringForKey(MyHelper.sp_key_app_class + 2, "gone.Main");
        prefs().commitStringForKey(MyHelper.sp_key_app_pack + 2, "gone");
        home();
        assertEquals(activity.getString(R.string.mainactivity_scene1_defaultapp), view(R.id.textview_main_scene1_app2).getText().toString());
        assertNull(prefs().getspStringForKey(MyHelper.sp_key_app_class + 2));

        TextView slot = view(R.id.textview_main_scene1_app1);
        // Tapping an empty slot opens the list. Row 0 (Apple) is stored as com.a.Main under
        // sp_key_app_class + 1.
        slot.performClick();
        assertFalse(onHome());
        rows(list()).get(0).performClick();
        assertTrue(onHome());
        assertEquals("Apple", slot.getText().toString());
        assertEquals("com.a.Main", prefs().getspStringForKey(MyHelper.sp_key_app_class + 1));
        slot.performClick();
        assertEquals(apple, started());

        // A long press picks again even though the slot is filled. Row 1 is Mango.
        slot.performLongClick();
        rows(list()).get(1).performClick();
        assertEquals("Mango", slot.getText().toString());
        // A launch already happened during this resume, so a pause and resume is needed before the
        // next tap launches.
        controller.pause().resume();
        slot.performClick();
        assertEquals(mango, started());
    }

    @Test
    public void clockTapLaunchesTheAppFoundByPackageAndLongPressPicksAnother() {
        ComponentName other = install("com.a", "A clock", false);
        ComponentName clock = install("com.example.deskclock", "Zeit", false);
        home();
        view(R.id.textclock_main).performClick();
        // With nothing picked, the tap starts the deskclock package, not "A clock", which is
        // listed first. The label Zeit has no clock word, so the match goes by package.
        assertEquals(clock, started());
        controller.pause().resume();
        view(R.id.textclock_main).performLongClick();
        // Row 0 is "A clock", sorted before Zeit.
        rows(list()).get(0).performClick();
        view(R.id.textclock_main).performClick();
        assertEquals(other, started());
        uninstall("com.a");
        controller.pause().resume();
        view(R.id.textclock_main).performClick();
        // Once the picked clock app is gone, the tap shows the error toast.
        assertErrorShown();
    }

    @Test
    public void calendarLineShowsTodaysNextVisibleEvent() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR);
        long begin = System.currentTimeMillis() + 60000;
        // Rows are title, begin, all day, visible. Hidden starts 30 s before Standup but is not
        // visible. Lunch starts two hours after Standup. So the line shows Standup.
        CalendarProvider.events = new Object[][]{
                {"Lunch", begin + 7200000, 0, 1}, {"Hidden", begin - 30000, 0, 0}, {"Standup", begin, 0, 1}};
        // Registers the provider under the calendar authority, so the activity's query reaches it.
        Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
        home();
        String hour = new SimpleDateFormat("HH:mm").format(new Date(begin));
        // The line reads title then the 24-hour start time in brackets, and the date view is
        // hidden while it shows.
        assertEquals("Standup (" + hour + ")", view(R.id.textview_main_calendar).getText().toString());
        assertEquals(View.GONE, view(R.id.textdate_main).getVisibility());
    }

    @Test
    public void dateTapAsksForCalendarPermissionThenLaunchesTheCalendar() {
        ComponentName calendar = install("com.cal", "Agenda", false, filter(Intent.ACTION_MAIN, Intent.CATEGORY_APP_CALENDAR));
        install("com.z", "Zed", false);
        // Value 1 selects the date line instead of events.
        prefs().setCalendar(1);
        home();
        assertEquals(View.VISIBLE, view(R.id.textdate_main).getVisibility());
        assertEquals(View.GONE, view(R.id.textview_main_calendar).getVisibility());
        // Without permission, the tap asks for READ_CALENDAR and starts nothing.
        view(R.id.textdate_main).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.READ_CALENDAR), Arrays.asList(request.requestedPermissions));
        assertNull(started());
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR);
        view(R.id.textdate_main).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Once permission is granted, the tap sends a CATEGORY_APP_CALENDAR intent, which resolves
        // to com.cal.
        assertTrue(intent.hasCategory(Intent.CATEGORY_APP_CALENDAR));
        assertEquals(calendar, intent.resolveActivity(activity.getPackageManager()));
        view(R.id.textdate_main).performLongClick();
        // A long press picks Agenda (row 0). After its removal, the next tap must show the error
        // toast.
        rows(list()).get(0).performClick();
        uninstall("com.cal");
        controller.pause().resume();
        view(R.id.textdate_main).performClick();
        assertErrorShown();
    }

    @Test
    public void sideFlingsLaunchTheDefaultCameraOrAreNotConsumed() {
        ComponentName camera = install("com.cam", "Camera", false, filter(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA, null));
        home();
        // A right-to-left fling from x 300 to 20 launches the still-image camera and is consumed.
        assertTrue(fling(switcher(), 300, 200, 20, 200));
        assertEquals(camera, started());
        // The opposite fling launches nothing and reports the touch as not consumed.
        assertFalse(fling(switcher(), 20, 200, 300, 200));
        assertNull(started());
        uninstall("com.cam");
        // With the camera gone, the fling is still consumed but shows the error toast.
        assertTrue(fling(switcher(), 300, 200, 20, 200));
        assertErrorShown();
    }

    @Test
    public void downFlingWithoutASearchAppOffersOne() {
        // Activity checking is on and no search activity is installed, so a search intent cannot
        // resolve.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        prefs().setCalendar(1);
        home();
        // The downward fling on home is consumed and puts the nosearch text somewhere in the
        // window.
        assertTrue(fling(switcher(), 100, 50, 100, 400));
        assertTrue(text(activity.getWindow().getDecorView(), activity.getString(R.string.nosearch)));
    }

    /**
     * Depth-first search of the view tree for a TextView whose text is exactly the given string.
     */
    private static boolean text(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (text(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void rowLongPressOffersUninstallForUserAppsAndDropsTheRowOnSuccess() {
        install("com.a", "Apple", false);
        install("com.s", "System", true);
        home();
        flingUp();
        // Rows sort to Apple (0) and System (1). A system app's dialog hides the uninstall button.
        rows(list()).get(1).performLongClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        dialog.dismiss();

        rows(list()).get(0).performLongClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Apple", shadowOf(dialog).getTitle().toString());
        // The negative button starts ACTION_DELETE with a package: URI for the row's app.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Host.idle();
        Intent uninstall = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:com.a", uninstall.getDataString());
        // The shadow still has com.a installed, so dropping the row follows from the OK result,
        // not from a new package query.
        shadowOf(activity).receiveResult(uninstall, Activity.RESULT_OK, null);
        assertEquals(Arrays.asList("System"), labels(list()));
    }

    @Test
    public void doubleTapBelowAndroid10SwapsTheColours() {
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is set to 28 because the colour swap runs only below Android 10. The finally
        // block restores it so later tests see the real level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        try {
            home();
            TextView slot = view(R.id.textview_main_scene1_app1);
            assertEquals(Color.WHITE, slot.getCurrentTextColor());
            long t = SystemClock.uptimeMillis();
            View.OnTouchListener touch = shadowOf(switcher()).getOnTouchListener();
            // Two downs 60 ms apart at the same point make a double tap. The swap must already
            // show after the second down, turning white-on-black into black-on-white.
            touch.onTouch(switcher(), MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
            touch.onTouch(switcher(), MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 100, 100, 0));
            touch.onTouch(switcher(), MotionEvent.obtain(t + 60, t + 60, MotionEvent.ACTION_DOWN, 100, 100, 0));
            assertEquals(Color.BLACK, slot.getCurrentTextColor());
            assertEquals(Color.WHITE,
                    ((ColorDrawable) activity.findViewById(R.id.linearlayout_main).getBackground()).getColor());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void crashHandlerRestartsTheHomeScreenAndEndsTheProcess() {
        home();
        // The default handler after start must restart MainActivity with CLEAR_TASK and kill the
        // process. ShadowProcess records the kill instead of ending the test run.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new RuntimeException("boom"));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    /** Today's events as the calendar provider gives them: title, begin, all day, visible. */
    public static class CalendarProvider extends ContentProvider {
        /**
         * Static, so each test sets the rows before Robolectric creates the provider.
         */
        static Object[][] events;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor takes the caller's projection. RowBuilder.add by column name ignores
            // columns that are not in it, so any subset of the four fields can be asked for.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Object[] event : events) {
                MatrixCursor.RowBuilder row = cursor.newRow();
                row.add(CalendarContract.Events.TITLE, event[0]);
                row.add(CalendarContract.Instances.BEGIN, event[1]);
                row.add(CalendarContract.Events.ALL_DAY, event[2]);
                row.add(CalendarContract.Events.VISIBLE, event[3]);
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
