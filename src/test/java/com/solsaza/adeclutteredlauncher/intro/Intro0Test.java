/*
 * Walks a first run from start to finish. With sp_key_first never written, the home screen opens
 * Intro0 and does not label slots or post a notice. After the intro's button, a resume fills the
 * stored slot and posts exactly one notification. Unlike Host.start, it builds MainActivity
 * directly, so the getter's default of true for sp_key_first is what the activity reads.
 */
package com.solsaza.adeclutteredlauncher.intro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;
import android.widget.TextView;

import com.solsaza.adeclutteredlauncher.Host;
import com.solsaza.adeclutteredlauncher.R;
import com.solsaza.adeclutteredlauncher.global.MyHelper;
import com.solsaza.adeclutteredlauncher.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class Intro0Test {

    @Test
    public void firstRunOpensTheIntroUntilItsButtonThenRunsTheChecksAndNotifiesOnce() {
        // AsyncTask work runs inline, so loads finish within setup().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = home.get();
        Intent intro = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intro0.class.getName(), intro.getComponent().getClassName());
        // The getter defaults to true, so false means the start stored this key. No permission has
        // been requested yet.
        assertFalse(Host.prefs().getspBooleanForKey(MyHelper.sp_key_startonetime));
        assertNull(shadowOf(activity).getLastRequestedPermission());

        // Back leaves the intro unfinished, so the next resume opens it again.
        home.pause().resume();
        assertEquals(Intro0.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        Host.install("com.a", "Apple", false);
        // Slot 1's keys are the base names with 1 appended. They are stored before the resume so
        // that slot shows Apple.
        Host.prefs().commitStringForKey(MyHelper.sp_key_app_class + 1, "com.a.Main");
        Host.prefs().commitStringForKey(MyHelper.sp_key_app_pack + 1, "com.a");
        Intro0 screen = Robolectric.buildActivity(Intro0.class, intro).setup().get();
        screen.findViewById(R.id.intro_done).performClick();
        assertTrue(screen.isFinishing());
        home.pause().resume();
        Host.idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        // The next intent may be null or have no component. Mapping both to null keeps the
        // assertion from throwing.
        assertNotEquals(Intro0.class.getName(), next == null || next.getComponent() == null ? null : next.getComponent().getClassName());
        assertEquals("Apple", ((TextView) activity.findViewById(R.id.textview_main_scene1_app1)).getText().toString());
        NotificationManager notifications = activity.getSystemService(NotificationManager.class);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        notifications.cancelAll();
        // After cancelAll, another resume posts nothing, so the notice comes only once.
        home.pause().resume();
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
    }
}
