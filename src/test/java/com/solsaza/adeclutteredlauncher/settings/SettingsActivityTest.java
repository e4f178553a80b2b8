/*
 * Tests that settings changes reach an already running home screen under Robolectric. Each test
 * starts the home activity, then builds a separate settings activity and clicks its controls. Text
 * size and calendar choices are checked on the home views right after the click. The left-swipe
 * pick instead goes through an intent, which pickLeft hands back to the home controller before the
 * test checks the list and the fling.
 */
package com.solsaza.adeclutteredlauncher.settings;

import static com.solsaza.adeclutteredlauncher.Host.fling;
import static com.solsaza.adeclutteredlauncher.Host.idle;
import static com.solsaza.adeclutteredlauncher.Host.install;
import static com.solsaza.adeclutteredlauncher.Host.labels;
import static com.solsaza.adeclutteredlauncher.Host.rows;
import static com.solsaza.adeclutteredlauncher.Host.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solsaza.adeclutteredlauncher.R;
import com.solsaza.adeclutteredlauncher.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void bigTextGrowsTheSlotsAndNothingHidesTheCalendarLine() {
        MainActivity home = start().get();
        TextView slot = home.findViewById(R.id.textview_main_scene1_app1);
        float normal = slot.getTextSize();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        RadioGroup size = settings.findViewById(R.id.settings_size);
        // The middle size option is the one checked at the start.
        assertTrue(((RadioButton) size.getChildAt(1)).isChecked());
        size.getChildAt(2).performClick();
        // The largest option scales text by 24/20, so a normal size of 20 would become 24.
        assertEquals(normal * 24 / 20, slot.getTextSize(), 0.01);

        ((RadioGroup) settings.findViewById(R.id.settings_calendar)).getChildAt(2).performClick();
        // The third calendar option hides both the calendar line and the date line.
        assertEquals(View.GONE, home.findViewById(R.id.textview_main_calendar).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.textdate_main).getVisibility());
    }

    @Test
    public void leftSwipePickerOffersNoneThenSetsAndClearsTheLeftFling() {
        ComponentName mango = install("com.m", "Mango", false);
        install("com.z", "Zebra", false);
        ActivityController<MainActivity> controller = start();
        MainActivity home = controller.get();
        RecyclerView list = home.findViewById(R.id.appslist_recyclerview);
        View switcher = home.findViewById(R.id.viewswitcher);

        pickLeft(controller);
        // In picker mode a "None" row comes first, ahead of the installed apps in alphabetical
        // order.
        assertEquals(Arrays.asList("None", "Mango", "Zebra"), labels(list));
        rows(list).get(1).performClick();
        // Moving from x 300 to x 20 at the same height is a leftward swipe, and it must be handled
        // once Mango is picked.
        assertTrue(fling(switcher, 300, 200, 20, 200));
        assertEquals(mango, shadowOf(home).getNextStartedActivity().getComponent());

        pickLeft(controller);
        // Row 0 is "None", which clears the pick, so the list drops that row and the same swipe is
        // no longer handled.
        rows(list).get(0).performClick();
        assertEquals(Arrays.asList("Mango", "Zebra"), labels(list));
        assertFalse(fling(switcher, 300, 200, 20, 200));
    }

    /** The settings' left swipe button, and the home screen regaining focus with its intent. */
    private static void pickLeft(ActivityController<MainActivity> controller) {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.settings_swipe_left).performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        // The home is paused and stopped before the intent is delivered and the home is resumed
        // and refocused, so the intent arrives the way it does when the user comes back from
        // settings.
        controller.pause().stop();
        controller.newIntent(intent).restart().start().resume().windowFocusChanged(true);
        idle();
    }
}
