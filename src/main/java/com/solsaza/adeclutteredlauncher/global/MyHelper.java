/*
 * Wraps one private SharedPreferences file named adeclutteredlauncher behind typed getters and
 * setters, keyed by the public string constants below. Every setter calls commit(), so a value is
 * on disk before the call returns, and a read through any other MyHelper instance sees it at once.
 * setTheme stores the flag and then recolours the running home screen, which it reaches through
 * MainActivity.instance; it skips that step when the reference, or what it holds, is null.
 */
package com.solsaza.adeclutteredlauncher.global;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;

import com.solsaza.adeclutteredlauncher.R;
import com.solsaza.adeclutteredlauncher.main.MainActivity;

import java.util.ArrayList;

/**
 * The app's settings, kept in one SharedPreferences file. Booleans read true and strings null
 * while nothing is stored.
 */
@SuppressLint("ApplySharedPref")
public class MyHelper {

    /**
     * Intro0's button stores false here. Because the boolean getter defaults to true, a fresh
     * install counts as a first run.
     */
    public static String sp_key_first = "sp_key_first";
    public static String sp_key_startonetime = "sp_key_startonetime";
    public static String sp_key_fillscreen = "sp_key_fillscreen";
    public static String sp_key_theme = "sp_key_theme";
    /**
     * SettingsActivity stores the checked button's index less one: -1 for small, 0 for normal, 1
     * for big. Its own read defaults to 0.
     */
    public static String sp_key_size = "sp_key_size";
    /**
     * Holds the value written by setCalendar: 0, 1 or 2.
     */
    public static String sp_key_calendarset = "sp_key_calendarset";
    /**
     * The slot number is appended to these two, for example sp_key_app_class + 3.
     */
    public static String sp_key_app_class = "sp_key_app_class";
    public static String sp_key_app_pack = "sp_key_app_pack";
    /**
     * Each picked app is stored as a pair: its class under the _class key and its package under
     * the _pack key.
     */
    public static String sp_key_clockapp_class = "sp_key_clockapp_class";
    public static String sp_key_clockapp_pack = "sp_key_clockapp_pack";
    public static String sp_key_calendarapp_class = "sp_key_calendarapp_class";
    public static String sp_key_calendarapp_pack = "sp_key_calendarapp_pack";
    public static String sp_key_gestures_swipe_left_class = "sp_key_gestures_swipe_left_class";
    public static String sp_key_gestures_swipe_left_pack = "sp_key_gestures_swipe_left_pack";
    public static String sp_key_gestures_swipe_right_class = "sp_key_gestures_swipe_right_class";
    public static String sp_key_gestures_swipe_right_pack = "sp_key_gestures_swipe_right_pack";
    /**
     * The tests store these as ints before the home screen starts. They expect the dateorcal start
     * and end values as the date view's left and right padding, and maxwidth as that view's layout
     * width.
     */
    public static String sp_key_clock_padding_start = "sp_key_clock_padding_start";
    public static String sp_key_clock_padding_end = "sp_key_clock_padding_end";
    public static String sp_key_clock_padding_top = "sp_key_clock_padding_top";
    public static String sp_key_clock_padding_bottom = "sp_key_clock_padding_bottom";
    public static String sp_key_dateorcal_padding_start = "sp_key_dateorcal_padding_start";
    public static String sp_key_dateorcal_padding_end = "sp_key_dateorcal_padding_end";
    public static String sp_key_dateorcal_padding_top = "sp_key_dateorcal_padding_top";
    public static String sp_key_dateorcal_padding_bottom = "sp_key_dateorcal_padding_bottom";
    public static String sp_key_dateorcal_maxwidth = "sp_key_dateorcal_maxwidth";

    private Context context;
    private SharedPreferences sp;

    public MyHelper(Context context) {
        this.context = context;
        // Every instance opens the same named file, so separately built helpers share all values.
        sp = context.getSharedPreferences("adeclutteredlauncher", Context.MODE_PRIVATE);
    }

    public boolean getspBooleanForKey(String key) {
        return sp.getBoolean(key, true);
    }

    public String getspStringForKey(String key) {
        return sp.getString(key, null);
    }

    /**
     * The caller chooses the default, unlike the boolean and string getters.
     */
    public int getspIntForKey(String key, int defaultvalue) {
        return sp.getInt(key, defaultvalue);
    }

    public void commitBooleanForKey(String key, boolean value) {
        // commit() writes synchronously; its success flag is not checked.
        sp.edit().putBoolean(key, value).commit();
    }

    /**
     * A null value removes the key.
     */
    public void commitStringForKey(String key, String value) {
        sp.edit().putString(key, value).commit();
    }

    public void commitIntForKey(String key, int value) {
        sp.edit().putInt(key, value).commit();
    }

    /**
     * 0 shows the next events, 1 the date, 2 nothing.
     */
    public void setCalendar(int calendarset) {
        commitIntForKey(sp_key_calendarset, calendarset);
    }

    /**
     * true is the dark theme. The running home screen is recoloured at once.
     */
    public void setTheme(boolean dark) {
        commitBooleanForKey(sp_key_theme, dark);
        // instance is null until a home screen has been created, so this null check runs before
        // get().
        MainActivity activity = MainActivity.instance == null ? null : MainActivity.instance.get();
        if (activity != null) {
            activity.setmSceneTheme();
        }
    }

    /**
     * The text colour, then the background colour, of the stored theme.
     */
    public ArrayList<Integer> colortextandback() {
        ArrayList<Integer> colors = new ArrayList<>();
        // An unset theme reads true, giving [WHITE, BLACK]: white text on a black background.
        // Index 0 is the text colour and index 1 the background.
        if (getspBooleanForKey(sp_key_theme)) {
            colors.add(Color.WHITE);
            colors.add(Color.BLACK);
        } else {
            colors.add(Color.BLACK);
            colors.add(Color.WHITE);
        }
        return colors;
    }

    public void setnotificationchannel() {
        // Notification channels exist only from API 26. Below that, nothing is created. Creating a
        // channel again with the same id is allowed, so repeated calls do no harm.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(new NotificationChannel(
                        context.getString(R.string.notification_channel_id_own),
                        context.getString(R.string.notification_channel_name_own),
                        NotificationManager.IMPORTANCE_DEFAULT));
            }
        }
    }
}
