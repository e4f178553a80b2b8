/*
 * Runs a minimal home screen in which a ViewSwitcher flips between a home scene and a search
 * scene. The home scene holds a clock, a date or next-calendar-event line and four pinned app
 * slots; the search scene holds a filterable RecyclerView of every launcher activity. A single
 * mode field, selectappInteger, decides what tapping a list row does: 0 launches the app, 1 to 4
 * pin it to a slot, 5 and 6 pick the clock and calendar apps, and 7 and 8 pick the right and left
 * swipe targets. Choices are saved through MyHelper preference keys and read back in onCreate,
 * which must scan installed apps before the clock, swipe and slot setup read that list. Gestures
 * on the switcher open search, settings or the swipe apps, or toggle the theme, while background
 * tasks refresh the app list and the calendar line.
 */
package com.solsaza.adeclutteredlauncher.main;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.GestureDetector;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.TextClock;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solsaza.adeclutteredlauncher.R;
import com.solsaza.adeclutteredlauncher.global.ExceptionHandler;
import com.solsaza.adeclutteredlauncher.global.MyHelper;
import com.solsaza.adeclutteredlauncher.intro.Intro0;
import com.solsaza.adeclutteredlauncher.settings.SettingsActivity;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.lang.ref.WeakReference;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * Keeps its state in fields shared by the listeners it installs, so most methods act by changing
 * those fields rather than by returning values. arrayListApps is the full sorted app list,
 * arrayListSearchedApps is the list the adapter draws, and classes holds the class names from the
 * last scan, which setAppOnClick checks before it trusts a saved slot.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Turns touches on the view switcher into MyGestureListener callbacks; set up in setgestures.
     */
    private GestureDetector mDetector;
    private GestureDetector mCalDetector;
    /**
     * Lowercase substrings that setclock looks for in package names and labels when guessing a
     * clock app.
     */
    static String alarm = "alarm";
    static String clock = "clock";
    static String time = "time";
    /**
     * Prefix of the package: URIs built for the uninstall and app-details intents.
     */
    static String package_ = "package:";
    /**
     * Name of the int extra that onNewIntent reads to choose a swipe picker; also used as the
     * analytics content type for gestures.
     */
    static String swipe = "swipe";
    /**
     * Request code for the uninstall intent; onActivityResult acts only on results carrying it.
     */
    private static int UNINSTALL_RESULT = 22;

    private TextView textViewApp1;
    private TextView textViewApp2;
    private TextView textViewApp3;
    private TextView textViewApp4;

    private Intent clockintent;
    private Intent calendarIntent;
    private TextClock textClock;
    private TextView textViewCalendar;
    private TextClock textDate;
    private EditText searchViewappslist;
    private Intent swipel;
    private Intent swiper;

    private LinearLayout s1;
    private LinearLayout s2;

    private RecyclerView recyclerView;
    private searchViewappslistadapter adapter;
    private LinearLayoutManager llm;

    private LinearLayout linearLayoutcontent_mainzone;

    /**
     * Request code passed with every READ_CALENDAR permission request.
     */
    private static int MY_CAL_PERMISSIONS_REQUEST = 21;
    LayoutAnimationController controller;

    /**
     * True until the first settextsize_mainapps call. That first call skips the search field and
     * the list rebuild because setsizes runs in onCreate before setmybscene has looked up those
     * views.
     */
    Boolean firsttimesize = true;
    /**
     * Current list mode: 0 launches the tapped app, 1 to 4 assign a home slot, 5 the clock app, 6
     * the calendar app, 7 the right swipe and 8 the left swipe. changetomAScene sets it back to 0.
     */
    private Integer selectappInteger = 0;
    /**
     * Row of arrayListSearchedApps whose uninstall was started, or -1 when none; onActivityResult
     * removes that row.
     */
    private Integer deletingposition = -1;
    /**
     * Set in onCreate while the first-run flag is on. It keeps onStart from calling startchecks
     * and makes calendar_items return nothing until onResume sees the intro finished.
     */
    private Boolean firsttime = false;
    /**
     * Becomes true after the calendar line first launches the calendar app, so later taps skip the
     * permission check.
     */
    private Boolean calendarpermission = false;
    /**
     * Records whether showkeyboard or hidekeyboard ran last; a drag at the top of the list flips
     * between them using it.
     */
    private Boolean keyboard = false;
    /**
     * True on API levels above P. From then on the theme follows the system night mode and a
     * double tap no longer toggles it.
     */
    private Boolean afterq = false;
    /**
     * Text size in sp for the home slots, the search field and list rows, chosen by setsizes.
     */
    private int realsizelist;

    MyHelper sampleApp;
    FirebaseAnalytics firebaseAnalytics;
    /**
     * Set by launchappfromintent after a start and cleared in onPause or onResume, so only one
     * launch passes until the activity leaves or returns to the front.
     */
    boolean launching = false;
    /**
     * True while a swipe picker has put the none entry at the head of arrayListApps.
     */
    boolean addnone = false;
    /**
     * Shared row with no component and a null nomatch; picking it clears a swipe target.
     * changetomAScene removes this exact object from the list.
     */
    AppInfo none = new AppInfo(null, "None", null);

    /**
     * Explicit search activity, started in a new task, that a downward fling on the home scene
     * tries first.
     */
    private static Intent globalsearchoverlayIntent = new Intent(Intent.ACTION_MAIN)
            .setComponent(new ComponentName("com.google.android.googlequicksearchbox", "com.google.android.apps.gsa.queryentry.QueryEntryActivity"))
            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    /**
     * Calendar instance columns that calendar_items reads from each row.
     */
    private static String[]mProjection = {
            CalendarContract.Instances.EVENT_ID,
            CalendarContract.Events.TITLE,
            CalendarContract.Instances.BEGIN,
            CalendarContract.Events.ALL_DAY,
            CalendarContract.Events.VISIBLE,
    };
    /**
     * Static handle on the current activity that does not itself keep the activity from being
     * collected.
     */
    public static WeakReference<MainActivity> instance;
    /**
     * Component class names from the last app scan; a saved slot whose class is not in here is
     * forgotten.
     */
    ArrayList<String> classes;
    private ViewSwitcher viewSwitcher;

    /**
     * Builds a launcher-style start intent for a component, using NEW_TASK so the app runs in its
     * own task rather than on top of this activity. Returns null for a null component, and
     * launchappfromintent skips null intents.
     */
    private static Intent makeLaunchIntentFromComponentName(ComponentName componentName) {
        if (componentName != null) {
            return new Intent(Intent.ACTION_MAIN)
                    .addCategory(Intent.CATEGORY_LAUNCHER)
                    .setComponent(componentName)
                    .setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                            | Intent.FLAG_ACTIVITY_NEW_TASK
                    );
        }
        return null;
    }

    /**
     * Same launcher-style intent built from names; returns null when either name is missing, for
     * example a saved class whose package key was never written.
     */
    private static Intent makeLaunchIntentFromClassNameAndPackageName(String className, String packageName) {
        if (packageName != null && className != null) {
            return new Intent(Intent.ACTION_MAIN)
                    .addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClassName(packageName, className)
                    .setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                            | Intent.FLAG_ACTIVITY_NEW_TASK
                    );
        }
        return null;
    }

    @Override
    @SuppressLint({"ApplySharedPref", "ClickableViewAccessibility"})
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Installed before the rest of setup so that a crash later in onCreate already reaches
        // ExceptionHandler.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));

        // Hides the status bar for the whole window.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_main);
        instance = new WeakReference<>(MainActivity.this);
        sampleApp = new MyHelper(getApplicationContext());
        sampleApp.setnotificationchannel();
        linearLayoutcontent_mainzone = findViewById(R.id.linearlayout_main);

        textClock = findViewById(R.id.textclock_main);
        textDate = findViewById(R.id.textdate_main);
        textViewCalendar = findViewById(R.id.textview_main_calendar);

        // On a first run only the very first create, while sp_key_startonetime is still set,
        // measures the display cutout; it clears the key at once. Later creates before the intro
        // finishes, and every normal start, just apply the padding already saved.
        if (sampleApp.getspBooleanForKey(MyHelper.sp_key_first)){
            //first run
            firsttime = true;
            if (sampleApp.getspBooleanForKey(MyHelper.sp_key_startonetime)){
                sampleApp.commitBooleanForKey(MyHelper.sp_key_startonetime, false);
                Log.d("in", "in");
                notch();

            } else {
                setcalendarordatepadding();
            }
        } else {
            //not firsttime
            setcalendarordatepadding();

        }
        // Android 10 and later.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            afterq = true;
        }

        // The app list and classes must exist before setclock, setswipe and setmAScene, since each
        // of them scans arrayListApps or checks classes.
        publisharraylistnamesandlabels(setArrayListAppsNamesandLabels());
        String pack = sampleApp.getspStringForKey(MyHelper.sp_key_calendarapp_pack);
        String classname = sampleApp.getspStringForKey(MyHelper.sp_key_calendarapp_class);
        // With no saved calendar app, a generic calendar-category intent is used and the system
        // resolves it at launch time.
        if (classname == null || pack == null) {
            calendarIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_APP_CALENDAR);
        } else {
            calendarIntent = makeLaunchIntentFromClassNameAndPackageName(classname, pack);
        }

        setcalendar();
        setclock();

        viewSwitcher = findViewById(R.id.viewswitcher);
        setgestures();
        setswipe();

        s1 = findViewById(R.id.s1);
        s2 = findViewById(R.id.s2);

        // setmAScene looks up the four slot views that setsizes then sizes, and setsizes fills
        // realsizelist before setmybscene sizes the search field with it. setmSceneTheme comes
        // last because it colours the search field.
        setmAScene();
        setsizes();
        setmybscene();

        // Before Q, colours come from MyHelper; from Q on, AppCompat follows the system night
        // setting.
        if (!afterq) {
            setmSceneTheme();
        } else {
            AppCompatDelegate.setDefaultNightMode(
                    AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        }

        firebaseAnalytics = FirebaseAnalytics.getInstance(this);

    }

    /**
     * Measures where the display cutout falls relative to the clock and date and saves the
     * paddings and fullscreen choice that setcalendarordatepadding applies. It works in a one-shot
     * layout listener, because view sizes and positions are known only after layout.
     */
    private void notch() {
        // DisplayCutout exists only from P on. Fullscreen layout is set first so the measured
        // positions are the ones with content drawn behind the status bar.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
            linearLayoutcontent_mainzone.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            sampleApp.setCalendar(1);
            linearLayoutcontent_mainzone.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
                @Override
                public void onGlobalLayout() {
                    // Removes itself so the measurement runs on the first layout pass only.
                    linearLayoutcontent_mainzone.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    Rect rectscreen = null;
                    DisplayCutout displayCutout = getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();
                    if (displayCutout != null) {
                        List<Rect> rects = displayCutout.getBoundingRects();
                        // With two cutouts, the one reaching lower down the screen is used. With
                        // equal bottoms none is chosen and fullscreen is turned off, leaving
                        // rectscreen null so only the final padding step runs.
                        if (rects.size() > 1) {
                            if (rects.get(0).bottom > rects.get(1).bottom) {
                                rectscreen = rects.get(0);
                            } else if (rects.get(0).bottom < rects.get(1).bottom){
                                rectscreen = rects.get(1);
                            } else {
                                linearLayoutcontent_mainzone.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                                sampleApp.commitBooleanForKey(MyHelper.sp_key_fillscreen, false);
                            }
                        } else {
                            rectscreen = rects.get(0);
                        }
                        if (rectscreen != null) {
                            Rect rectclock = getRectfromview(textClock);
                            Rect rectdate = getRectfromview(textDate);

                            // Rect.intersects leaves rectscreen untouched, so each test and the
                            // branches below see the whole cutout.
                            Boolean intersectclock = Rect.intersects(rectscreen, rectclock);
                            Boolean intersectdate = Rect.intersects(rectscreen, rectdate);
                            Point size = new Point();
                            getWindowManager().getDefaultDisplay().getSize(size);
                            int width = size.x;
                            if (intersectclock || intersectdate) {
                                getWindowManager().getDefaultDisplay().getSize(size);
                                // A cutout is treated as centred when its midpoint equals half the
                                // screen width. For example, left 500 and right 580 on a 1080 px
                                // screen give 540 == 540. A centred cutout over the clock or date
                                // gives up fullscreen.
                                if ((rectscreen.left + rectscreen.right) / 2 == (width / 2)){
                                    linearLayoutcontent_mainzone.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                                    sampleApp.commitBooleanForKey(MyHelper.sp_key_fillscreen, false);
                                } else if (intersectclock && intersectdate) {
                                    sampleApp.commitBooleanForKey(MyHelper.sp_key_fillscreen, false);
                                    linearLayoutcontent_mainzone.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                                } else if (intersectclock) {
                                    // Clock only: its start padding moves it past the first
                                    // cutout's right edge. For example, a right edge of 180 with a
                                    // 16 px margin gives 196 px.
                                    int margin = (int) getResources().getDimension(R.dimen.app_margin);
                                    int clockstartnotch = displayCutout.getBoundingRects().get(0).right + margin;
                                    sampleApp.commitBooleanForKey(MyHelper.sp_key_fillscreen, true);
                                    sampleApp.commitIntForKey(MyHelper.sp_key_clock_padding_start, clockstartnotch);
                                    sampleApp.commitIntForKey(MyHelper.sp_key_clock_padding_end, margin);
                                    sampleApp.commitIntForKey(MyHelper.sp_key_clock_padding_bottom, margin);
                                    sampleApp.commitIntForKey(MyHelper.sp_key_clock_padding_top, 0);

                                } else {
                                    sampleApp.commitBooleanForKey(MyHelper.sp_key_fillscreen, true);
                                    int margin = (int) getResources().getDimension(R.dimen.app_margin);
                                    int dateendnotch = width + margin - displayCutout.getBoundingRects().get(0).left;
                                    sampleApp.commitIntForKey(MyHelper.sp_key_dateorcal_padding_start, margin);
                                    sampleApp.commitIntForKey(MyHelper.sp_key_dateorcal_padding_end, dateendnotch);
                                    sampleApp.commitIntForKey(MyHelper.sp_key_dateorcal_padding_bottom, margin);
                                    sampleApp.commitIntForKey(MyHelper.sp_key_dateorcal_padding_top, 0);

                                }
                            } else {
                                // Nothing overlaps. A centred cutout still caps the date width at
                                // width − right + 2 × margin, for example 1080 − 580 + 32 = 532
                                // px. A cap below 1.5 × margin (24 px for a 16 px margin) is too
                                // narrow, so fullscreen is turned off instead. Off-centre cutouts
                                // keep fullscreen with no cap.
                                boolean fine = true;
                                if ((rectscreen.left + rectscreen.right) / 2 == (width / 2)) {
                                    int margin = (int) getResources().getDimension(R.dimen.app_margin);
                                    int maxwidth = width - rectscreen.right + (2 * margin);
                                    if (maxwidth < 1.5 * margin) {
                                        fine = false;
                                    } else {
                                        sampleApp.commitIntForKey(MyHelper.sp_key_dateorcal_maxwidth, maxwidth);
                                    }
                                }
                                if (fine) {
                                    sampleApp.commitBooleanForKey(MyHelper.sp_key_fillscreen, true);
                                } else {
                                    sampleApp.commitBooleanForKey(MyHelper.sp_key_fillscreen, false);
                                    linearLayoutcontent_mainzone.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                                }
                            }
                        }
                    }
                    // Runs whether or not a cutout was found, applying whatever the branches above
                    // saved.
                    setcalendarordatepadding();
                }
            });
        }
    }

    /**
     * Applies the padding and fullscreen choice that notch saved. -2 marks a start padding that
     * was never saved, so the views keep their layout padding until notch writes one. Used on
     * every later start and at the end of notch.
     */
    private void setcalendarordatepadding(){

            int datepaddingstart = sampleApp.getspIntForKey(MyHelper.sp_key_dateorcal_padding_start, -2);
            if (datepaddingstart != -2) {
                int datepaddingend = sampleApp.getspIntForKey(MyHelper.sp_key_dateorcal_padding_end, 0);
                int datepaddingbottom = sampleApp.getspIntForKey(MyHelper.sp_key_dateorcal_padding_bottom, 0);
                int datepaddingtop = sampleApp.getspIntForKey(MyHelper.sp_key_dateorcal_padding_top, 0);
                textDate.setPadding(datepaddingstart, datepaddingtop, datepaddingend, datepaddingbottom);
                textViewCalendar.setPadding(datepaddingstart, datepaddingtop, datepaddingend, datepaddingbottom);
            }

            // In fullscreen, content is drawn behind the status bar. A saved cap fixes both the
            // date and calendar views to that many pixels wide, with wrap-content height.
            if (sampleApp.getspBooleanForKey(MyHelper.sp_key_fillscreen)){
                linearLayoutcontent_mainzone.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                int maxwidth = sampleApp.getspIntForKey(MyHelper.sp_key_dateorcal_maxwidth, -2);
                if (maxwidth != -2){
                    textDate.setLayoutParams(new LinearLayout.LayoutParams(maxwidth, LinearLayout.LayoutParams.WRAP_CONTENT));
                    textViewCalendar.setLayoutParams(new LinearLayout.LayoutParams(maxwidth, LinearLayout.LayoutParams.WRAP_CONTENT));
                }
            } else {
                linearLayoutcontent_mainzone.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }

    }

    /**
     * Returns the view's bounds in screen coordinates. For example, a view at (40, 120) sized 300
     * × 90 gives Rect(40, 120, 340, 210).
     */
    private Rect getRectfromview(TextClock view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int x0 = location[0];
        int y0 = location[1];
        int x1 = x0+ view.getWidth();
        int y1 = y0 + view.getHeight();
        return new Rect(x0, y0, x1, y1);
    }

    /**
     * Loads the saved left and right fling targets. When nothing is saved, it picks defaults from
     * installed apps and saves them, so later starts take the saved branch.
     */
    private void setswipe(){
        String swipeleft_class = sampleApp.getspStringForKey(MyHelper.sp_key_gestures_swipe_left_class);
        if (swipeleft_class != null) {
            swipel  =  makeLaunchIntentFromClassNameAndPackageName(
                            swipeleft_class,
                            sampleApp.getspStringForKey(MyHelper.sp_key_gestures_swipe_left_pack));
        } else {
            // Default left target is the first activity answering the still-camera intent, matched
            // by package to the first entry of that package in arrayListApps. If nothing matches,
            // swipel stays null and a left fling returns false.
            Intent camera = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
            List<ResolveInfo> listcam = getPackageManager().queryIntentActivities(camera, 0);
            if (listcam.size()>=1) {
                String packagename = listcam.get(0).activityInfo.packageName;
                for (AppInfo s : arrayListApps) {
                    if (s.getPackageName().equals(packagename)) {
                        sampleApp.commitStringForKey(MyHelper.sp_key_gestures_swipe_left_class, s.getClassName());
                        sampleApp.commitStringForKey(MyHelper.sp_key_gestures_swipe_left_pack, s.getPackageName());
                        swipel = makeLaunchIntentFromComponentName(s.componentName);
                        break;
                    }
                }
            }
        }

        String swiperight_class = sampleApp.getspStringForKey(MyHelper.sp_key_gestures_swipe_right_class);
        if (swiperight_class != null) {
            swiper  =  makeLaunchIntentFromClassNameAndPackageName(
                    swiperight_class,
                    sampleApp.getspStringForKey(MyHelper.sp_key_gestures_swipe_right_pack));
        } else {

            // Default right target is chosen the same way from the first app in the contacts
            // category.
            Intent contacts = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_APP_CONTACTS);
            List<ResolveInfo> listcontacts = getPackageManager().queryIntentActivities(contacts, 0);
            if (listcontacts.size()>=1) {
                String packagename = listcontacts.get(0).activityInfo.packageName;
                for (AppInfo s : arrayListApps) {
                    if (s.getPackageName().equals(packagename)) {
                        sampleApp.commitStringForKey(MyHelper.sp_key_gestures_swipe_right_class, s.getClassName());
                        sampleApp.commitStringForKey(MyHelper.sp_key_gestures_swipe_right_pack, s.getPackageName());
                        swiper = makeLaunchIntentFromComponentName(s.componentName);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Resource dimensions come in pixels, so dividing by density gives the dp value that the int
     * form of setTextSize takes as sp. For example, 72 px at density 3 gives 24, and preference 1
     * with a big modifier of 4 gives 28 for the slots. A preference other than -1, 0 or 1 changes
     * nothing and leaves realsizelist as it was (0 before the first call).
     */
    public void setsizes(){

        int big = getResources().getInteger(R.integer.big_size_modifier);
        int small = getResources().getInteger(R.integer.small_size_modifier);
        int size = (int) (getResources().getDimension(R.dimen.main_scene1_appssize) / getResources().getDisplayMetrics().density);
        int coverimagetextsize = (int) (getResources().getDimension(R.dimen.main_topbartextsize) / getResources().getDisplayMetrics().density);

        int sizepref = sampleApp.getspIntForKey(MyHelper.sp_key_size, 0);
        switch (sizepref) {
            case -1:
                realsizelist = size - big;
                settextsize_mainapps(realsizelist);
                settextsize_smallertexts(coverimagetextsize - small);
                break;
            case 0:
                realsizelist = size;
                settextsize_mainapps(realsizelist);
                settextsize_smallertexts(coverimagetextsize);
                break;
            case 1:
                realsizelist = size + big;
                settextsize_mainapps(realsizelist);
                settextsize_smallertexts(coverimagetextsize + small);
                break;
            default:
                break;
        }
    }

    /**
     * The rebuild matters because list rows take realsizelist only when their ViewHolder is
     * created; a new adapter forces new rows.
     */
    void settextsize_mainapps(int size){
        textViewApp1.setTextSize(size);
        textViewApp2.setTextSize(size);
        textViewApp3.setTextSize(size);
        textViewApp4.setTextSize(size);
        if (!firsttimesize){
            searchViewappslist.setTextSize(size);
            populaterecyclerview();
        } else {
            firsttimesize = false;
        }
    }
    /**
     * The clock, calendar and date lines share the smaller size.
     */
    void settextsize_smallertexts(int sizenew){
        textClock.setTextSize(sizenew);
        textViewCalendar.setTextSize(sizenew);
        textDate.setTextSize(sizenew);
    }

    /**
     * Only touches that reach the view switcher go to the detector; list rows handle their own
     * taps and long presses.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setgestures() {
        mDetector = new GestureDetector(this, new MyGestureListener());
        viewSwitcher.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event != null) {
                    Log.d("no", "si");
                    // The detector's answer is returned. Because MyGestureListener.onDown returns
                    // true, the switcher keeps receiving the rest of each gesture, so flings and
                    // long presses are seen.
                    return mDetector.onTouchEvent(event);
                }
                return false;
            }
        });
    }

    /**
     * Resolves the clock app, then wires the clock's tap, long press and saved padding.
     */
    private void setclock(){
        String temppack = sampleApp.getspStringForKey(MyHelper.sp_key_clockapp_pack);
        String tempclass = sampleApp.getspStringForKey(MyHelper.sp_key_clockapp_class);
        // With nothing saved, it tries four passes in order: package containing "clock", then
        // "time", then "alarm", then a label containing "clock". The first hit of the earliest
        // pass wins; for example, a package ending in "deskclock" is taken in the first pass.
        if (tempclass == null || temppack == null) {
            for (AppInfo c : arrayListApps) {
                if (c.getPackageName().toLowerCase().contains(clock)) {
                    tempclass = c.getClassName();
                    temppack = c.getPackageName();
                    break;
                }
            }
            if (tempclass == null) {
                for (AppInfo c : arrayListApps) {
                    if (c.getPackageName().toLowerCase().contains(time)) {
                        tempclass = c.getClassName();
                        temppack = c.getPackageName();
                        break;
                    }
                }
                if (tempclass == null) {
                    for (AppInfo c : arrayListApps) {
                        if (c.getPackageName().toLowerCase().contains(alarm)) {
                            tempclass = c.getClassName();
                            temppack = c.getPackageName();
                            break;
                        }
                    }
                    if (tempclass == null) {
                        for (AppInfo c : arrayListApps) {
                            if (c.label.toLowerCase().contains(clock)) {
                                tempclass = c.getClassName();
                                temppack = c.getPackageName();
                                break;
                            }
                        }
                    }
                }
            }
            // A guess is saved only when found. Otherwise clockintent stays null and a tap on the
            // clock just returns to the home scene.
            if (tempclass != null && temppack != null) {
                clockintent = makeLaunchIntentFromClassNameAndPackageName(tempclass, temppack);
                sampleApp.commitStringForKey(MyHelper.sp_key_clockapp_class, tempclass);
                sampleApp.commitStringForKey(MyHelper.sp_key_clockapp_pack, temppack);
            }
        } else {
            clockintent = makeLaunchIntentFromClassNameAndPackageName(tempclass, temppack);
        }


        textClock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clockintent != null) {
                    try {
                        launchappfromintent(clockintent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.error), Toast.LENGTH_LONG).show();
                    }
                }
                // Even after a launch the switcher goes back to the home scene, so the launcher
                // reopens on it.
                changetomAScene();
                linearLayoutcontent_mainzone.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
            }});
        textClock.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Mode 5 makes the next tapped row the clock app.
                selectappInteger = 5;
                changetomBScene();
                linearLayoutcontent_mainzone.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                return true;
            }
        });
        // Clock padding saved by notch; -2 means none was saved. Top padding is always 0 here.
        int paddingstart = sampleApp.getspIntForKey(MyHelper.sp_key_clock_padding_start, -2);
        if (paddingstart != -2) {
            int paddingend = sampleApp.getspIntForKey(MyHelper.sp_key_clock_padding_end, 0);
            int paddingbottom = sampleApp.getspIntForKey(MyHelper.sp_key_clock_padding_bottom, 0);
            textClock.setPadding(paddingstart, 0, paddingend, paddingbottom);
        }
    }
    /**
     * Calendar mode 0 shows the next-event line and loads it, 1 shows the date and 2 hides both.
     * Any other value leaves visibility as the layout set it.
     */
    public void setcalendar(){
        switch (sampleApp.getspIntForKey(MyHelper.sp_key_calendarset, 0)){
            case 0:
                setcalendarcontent();
                textViewCalendar.setVisibility(View.VISIBLE);
                textDate.setVisibility(View.GONE);
                settextviewcalendarortime(textViewCalendar);
                break;
            case 1:
                textViewCalendar.setVisibility(View.GONE);
                textDate.setVisibility(View.VISIBLE);
                settextviewcalendarortime(textDate);
                break;
            case 2:
                textViewCalendar.setVisibility(View.GONE);
                textDate.setVisibility(View.GONE);
                break;

        }
    }
    /**
     * Gives the calendar line or the date the same tap and long-press behaviour.
     */
    void settextviewcalendarortime(TextView textView){
        textView.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("ApplySharedPref")
            @Override
            public void onClick(View v) {
                // Without the permission, the first tap only asks for it. After one successful
                // launch calendarpermission skips the check, so later taps go straight to the
                // calendar app.
                if (!(calendarpermission) && PermissionChecker.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_CALENDAR) != PermissionChecker.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(MainActivity.this,
                            new String[]{Manifest.permission.READ_CALENDAR},
                            MY_CAL_PERMISSIONS_REQUEST);
                } else {
                    changetomAScene();
                    try {
                        launchappfromintent(calendarIntent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.error), Toast.LENGTH_LONG).show();
                    }
                    if (!calendarpermission) {
                        calendarpermission = true;
                    }
                }
                linearLayoutcontent_mainzone.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
            }
        });
        textView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Mode 6 makes the next tapped row the calendar app.
                selectappInteger = 6;
                changetomBScene();
                linearLayoutcontent_mainzone.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                return true;
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A home press delivers ACTION_MAIN. Unless the intent only brought the task to the front,
        // the launcher goes back to its home scene.
        if (Intent.ACTION_MAIN.equals(intent.getAction())) {
            int broughtToFrontFlag = Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT;
            if ((intent.getFlags() & broughtToFrontFlag) != broughtToFrontFlag) {
                changetomAScene();
            }
        } else if (intent.getIntExtra(swipe, 0) == -1) {
            final ViewTreeObserver vto = searchViewappslist.getViewTreeObserver();
            vto.addOnWindowFocusChangeListener(new ViewTreeObserver.OnWindowFocusChangeListener() {
                @Override
                public void onWindowFocusChanged(boolean hasFocus) {
                    vto.removeOnWindowFocusChangeListener(this);
                    selectappInteger = 8;
                    addnone = true;
                    changetomBScene();
                }
            });
        } else if (intent.getIntExtra(swipe, 0) == 0) {
            searchViewappslist.getViewTreeObserver().addOnWindowFocusChangeListener(new ViewTreeObserver.OnWindowFocusChangeListener() {
                @Override
                public void onWindowFocusChanged(boolean hasFocus) {
                    searchViewappslist.getViewTreeObserver().removeOnWindowFocusChangeListener(this);
                    selectappInteger = 7;
                    addnone = true;
                    changetomBScene();
                }
            });
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        if (!firsttime) {
            startchecks();
        }
    }

    @Override
    protected void onResume() {
        // While the first-run flag stays set, every resume starts the intro again. Once the intro
        // has cleared it, the next resume ends first-run mode, loads apps and calendar, and posts
        // one notification.
        if (firsttime) {
            if (sampleApp.getspBooleanForKey(MyHelper.sp_key_first)) {
                startActivity(new Intent(this, Intro0.class));
                firebaseAnalytics.logEvent(FirebaseAnalytics.Event.TUTORIAL_BEGIN, null);
            } else {
                firsttime = false;
                startchecks();
                firebaseAnalytics.logEvent(FirebaseAnalytics.Event.TUTORIAL_COMPLETE, null);
                // A channel is needed from O on. The notification uses id 1, so posting it again
                // replaces it rather than adding another.
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                String channelId = getString(R.string.notification_channel_id_own);
                String channelName = getString(R.string.notification_channel_name_own);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel mChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
                    mChannel.enableLights(true);
                    mChannel.setLightColor(Color.RED);
                    mChannel.enableVibration(true);
                    if (notificationManager != null) {
                        notificationManager.createNotificationChannel(mChannel);
                    }
                }
                if (notificationManager != null) {
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId)
                            .setContentTitle(getString(R.string.notification_title_theme))
                            .setContentText(getString(R.string.notification_body_theme))
                            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                            .setStyle(new NotificationCompat.BigTextStyle())
                            .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                            .setAutoCancel(true).setChannelId(channelId);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        builder.setSmallIcon(R.drawable.ic_notification);
                        builder.setColor(ContextCompat.getColor(getApplicationContext(), R.color.colorWhite));
                    } else {
                        builder.setSmallIcon(R.mipmap.ic_launcher);
                    }
                    notificationManager.notify(1, builder.build());
                }
            }
        } else {
            // Clears the launch guard so apps can be started again after returning.
            if (launching){
                launching = false;
            }
        }
        super.onResume();
    }
    @Override
    protected void onPause() {
        if (launching){
            launching = false;
        }
        super.onPause();
    }

    /**
     * Refreshes the calendar line in mode 0, then rescans apps on a worker thread and rebinds the
     * four slots on the main thread. The rebinding picks up apps installed or removed while the
     * launcher was away.
     */
    void startchecks(){
        if (sampleApp.getspIntForKey(MyHelper.sp_key_calendarset, 0) == 0) {
            setcalendarcontent();
        }
        new AsyncTask<Void, Void, String>(){
            @Override
            protected String doInBackground(Void... voids) {
                arrayListApps = setArrayListAppsNamesandLabels();
                return null;
            }
            @Override
            protected void onPostExecute(String result) {
                setappsonclick();
                super.onPostExecute(result);
            }
        }.execute();
    }

    /**
     * MyHelper supplies the text colour at index 0 and the background colour at index 1; these are
     * applied to every view and to the window and navigation bar.
     */
    public void setmSceneTheme() {
        ArrayList<Integer> colors = sampleApp.colortextandback();
        int textcolor = colors.get(0);
        int backgroundcolor = colors.get(1);
        linearLayoutcontent_mainzone.setBackgroundColor(backgroundcolor);
        textViewApp1.setTextColor(textcolor);
        textViewApp2.setTextColor(textcolor);
        textViewApp3.setTextColor(textcolor);
        textViewApp4.setTextColor(textcolor);
        textClock.setTextColor(textcolor);
        textViewCalendar.setTextColor(textcolor);
        searchViewappslist.setTextColor(textcolor);
        textDate.setTextColor(textcolor);
        getWindow().setBackgroundDrawable(new ColorDrawable(backgroundcolor));
        getWindow().setNavigationBarColor(backgroundcolor);
    }

    private void showkeyboard(){
        // Focus is requested first because showSoftInput acts on the focused view. Without an
        // input service, the search scene is abandoned with an error toast.
        searchViewappslist.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(searchViewappslist, InputMethodManager.SHOW_IMPLICIT);
            keyboard = true;
        } else {
            changetomAScene();
            Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.error), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the activity always resets to the home scene, so the launcher reopens there.
        changetomAScene();
    }

    private void hidekeyboard(){
        // Any failure, such as a missing input service, is ignored and the keyboard flag keeps its
        // old value.
        try {
            InputMethodManager imm = (InputMethodManager) Objects.requireNonNull(getSystemService(INPUT_METHOD_SERVICE));
            imm.hideSoftInputFromWindow(searchViewappslist.getWindowToken(), 0);
            keyboard = false;
        } catch (Exception ignored) {}
    }

    @Override
    public void onBackPressed() {
        // Back only leaves the search scene. super is never called, so back on the home scene does
        // nothing and the launcher is never finished.
        if (viewSwitcher.getCurrentView() == s2) {
            changetomAScene();
        }
    }

    private void gotosettingsactivity () {
        startActivity(new Intent(this, SettingsActivity.class));
        overridePendingTransition(R.anim.fade_in_med, R.anim.fade_out_med);
        hidekeyboard();
    }

    /**
     * Collects packages that have a launcher activity, removes duplicates through a HashSet, skips
     * this launcher's own package, and asks LauncherApps for each package's activities for the
     * current user. A package with two launcher activities therefore gives two entries. Runs on
     * the main thread in onCreate and on a worker thread in startchecks.
     */
    private ArrayList<AppInfo> setArrayListAppsNamesandLabels() {

        final PackageManager pm = getApplicationContext().getPackageManager();
        //get a list of installed apps.
        final List<ResolveInfo> launcheractivities = pm.queryIntentActivities(
                new Intent(Intent.ACTION_MAIN, null).addCategory(Intent.CATEGORY_LAUNCHER), 0);
        ArrayList<String> packages = new ArrayList<>();
        for(ResolveInfo ri : launcheractivities){
            packages.add(ri.activityInfo.packageName);
        }

        ArrayList<AppInfo> templist = new ArrayList<>();
        Set<String> s = new HashSet<>(packages);
        ArrayList<String> tempclasses = new ArrayList<>();

        for(String pack:s){
            if (!pack.equals(getApplicationContext().getPackageName())) {
                // If the service is missing, that package adds nothing.
                LauncherApps launcher = (LauncherApps) getSystemService(Context.LAUNCHER_APPS_SERVICE);
                if (launcher != null) {
                    List<LauncherActivityInfo> launcherList = launcher.getActivityList(pack, android.os.Process.myUserHandle());
                    for (LauncherActivityInfo lai : launcherList) {
                        templist.add(new AppInfo(
                                lai.getComponentName(),
                                lai.getLabel().toString(),
                                false));
                        tempclasses.add(lai.getComponentName().getClassName());
                    }
                }
            }
        }

        // Case-insensitive order by label, so "camera" sorts before "Clock".
        Collections.sort(templist, new Comparator<AppInfo>() {
            @Override
            public int compare(AppInfo a1, AppInfo a2)
            {
                return a1.label.toLowerCase().compareTo(a2.label.toLowerCase());
            }
        });
        // Published whole, so a reader on the main thread never sees a half-filled list.
        classes = tempclasses;
        return templist;
    }

    void publisharraylistnamesandlabels(ArrayList<AppInfo> list){
        this.arrayListApps = list;
    }

    private ArrayList<AppInfo> arrayListApps;
    /**
     * Starts the loader; its text reaches textViewCalendar on the main thread.
     */
    public void setcalendarcontent(){
        new CalendarContentLoader(this).execute();
    }

    /**
     * Looks up the four slot views and gives each a tap and a long press.
     */
    private void setmAScene(){
        textViewApp1 = findViewById(R.id.textview_main_scene1_app1);
        textViewApp2 = findViewById(R.id.textview_main_scene1_app2);
        textViewApp3 = findViewById(R.id.textview_main_scene1_app3);
        textViewApp4 = findViewById(R.id.textview_main_scene1_app4);
        setappsonclick();
        setAppOnLongClick(1);
        setAppOnLongClick(2);
        setAppOnLongClick(3);
        setAppOnLongClick(4);
    }
    private void setappsonclick(){
        setAppOnClick(1);
        setAppOnClick(2);
        setAppOnClick(3);
        setAppOnClick(4);
    }

    /**
     * A long press on a slot opens the picker for that slot number. Numbers other than 1 to 3 map
     * to the fourth view.
     */
    private void setAppOnLongClick (final Integer appnumber) {
        View view;
        switch (appnumber) {
            case 1:
                view = textViewApp1;
                break;
            case 2:
                view = textViewApp2;
                break;
            case 3:
                view = textViewApp3;
                break;
            default:
                view = textViewApp4;
                break;
        }
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                selectappInteger = appnumber;
                changetomBScene();
                linearLayoutcontent_mainzone.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                return true;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The uninstall intent asks for a result, so RESULT_OK means the removal happened; the row
        // is dropped and the four slots are bound again.
        if (requestCode == UNINSTALL_RESULT) {
            if (resultCode == RESULT_OK) {
                if (deletingposition != -1) {
                    adapter.removeAt(deletingposition);
                }
                setappsonclick();
            }
        }
    }

    /**
     * Starts the app and returns to the home scene, which the user sees on coming back.
     */
    private void launchapp(AppInfo appInfo){
        launchappfromintent(makeLaunchIntentFromComponentName(appInfo.componentName));
        changetomAScene();
    }

    private void launchappfromintent(Intent intent){
        // A second launch is ignored until onPause or onResume clears the flag, which stops double
        // starts from quick taps. A start that throws leaves the flag clear. Null intents are skipped.
        if (!launching && intent != null) {
            startActivity(intent);
            launching = true;
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    /**
     * Binds one slot from its saved class and package, stored under the slot key with the number
     * appended, for example sp_key_app_class + 2. A missing, unknown or failing entry clears both
     * keys and turns the slot back into a picker.
     */
    private void setAppOnClick (final Integer appnumber) {
        TextView view;
        switch (appnumber) {
            case 1:
                view = textViewApp1;
                break;
            case 2:
                view = textViewApp2;
                break;
            case 3:
                view = textViewApp3;
                break;
            default:
                view = textViewApp4;
                break;
        }
        final TextView viewfinal = view;
        String tempclass = sampleApp.getspStringForKey(MyHelper.sp_key_app_class + appnumber);
        String temppackage = sampleApp.getspStringForKey(MyHelper.sp_key_app_pack + appnumber);
        if (tempclass != null && temppackage != null) {
            // A saved app that is absent from the last scan is forgotten.
            if (classes.contains(tempclass)) {
                Log.d("is", "containded");
                final Intent launchIntent = makeLaunchIntentFromClassNameAndPackageName(tempclass, temppackage);
                if (launchIntent != null) {
                    // Sets the slot text to the app's label. Entries with no class, such as the
                    // none row, are skipped.
                    for (int i = 0; i < arrayListApps.size(); i++) {
                        if (null == arrayListApps.get(i).getClassName()) { continue; }
                        if (arrayListApps.get(i).getClassName().equals(tempclass) && arrayListApps.get(i).getPackageName().equals(temppackage)) {
                            viewfinal.setText(arrayListApps.get(i).label);
                            break;
                        }
                    }
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (launchIntent != null) {
                                try {
                                    launchappfromintent(launchIntent);
                                } catch (Exception e) {
                                    sampleApp.commitStringForKey(MyHelper.sp_key_app_class + appnumber, null);
                                    sampleApp.commitStringForKey(MyHelper.sp_key_app_pack + appnumber, null);
                                    setdefault_selectapp(viewfinal, appnumber);
                                }
                            } else {
                                sampleApp.commitStringForKey(MyHelper.sp_key_app_class + appnumber, null);
                                sampleApp.commitStringForKey(MyHelper.sp_key_app_pack + appnumber, null);
                                setdefault_selectapp(viewfinal, appnumber);
                            }
                            linearLayoutcontent_mainzone.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                        }
                    });
                } else {
                    sampleApp.commitStringForKey(MyHelper.sp_key_app_class + appnumber, null);
                    sampleApp.commitStringForKey(MyHelper.sp_key_app_pack + appnumber, null);
                    setdefault_selectapp(viewfinal, appnumber);
                }
            } else {
                Log.d("not", "containded");
                sampleApp.commitStringForKey(MyHelper.sp_key_app_class + appnumber, null);
                sampleApp.commitStringForKey(MyHelper.sp_key_app_pack + appnumber, null);
                setdefault_selectapp(viewfinal, appnumber);
            }
        } else {
            setdefault_selectapp(viewfinal, appnumber);
        }
    }

    /**
     * Shows the placeholder text; tapping opens the picker in this slot's mode.
     */
    private void setdefault_selectapp(TextView viewfinal, final Integer appnumber) {
        viewfinal.setText(getApplicationContext().getResources().getString(R.string.mainactivity_scene1_defaultapp));
        viewfinal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectappInteger = appnumber;
                changetomBScene();
                linearLayoutcontent_mainzone.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
            }});
    }

    /**
     * Resets the mode to 0 and clears the search text, which runs the filter with an empty query
     * and restores the full list. Does nothing to the scene when home is already showing.
     */
    private void changetomAScene(){
        if (viewSwitcher.getCurrentView() != s1) {
            hidekeyboard();
            selectappInteger = 0;
            searchViewappslist.setText("");
            viewSwitcher.showNext();
            linearLayoutcontent_mainzone.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
            recyclerView.scheduleLayoutAnimation();
        }
        // The none row is removed even if home was already showing, so a picker opened and closed
        // leaves the app list unchanged.
        if (addnone){
            arrayListApps.remove(none);
            addnone = false;
        }
    }

    /**
     * Shows the app list. startchecks may have replaced arrayListApps since the last search, so
     * the list shown is set to it again; the swipe pickers put "None" on top, which
     * changetomAScene takes out.
     */
    private void changetomBScene(){
        if (viewSwitcher.getCurrentView() == s1) {
            // The none row goes in at index 0 of the full list, so it is the first row shown.
            if (addnone){
                arrayListApps.add(0, none);
            }
            arrayListSearchedApps = arrayListApps;
            adapter.notifyDataSetChanged();
            viewSwitcher.showNext();
            recyclerView.scheduleLayoutAnimation();
            showkeyboard();
        }
    }

    private ArrayList<AppInfo> arrayListSearchedApps;
    /**
     * Sets up the search field, the list, its scroll behaviour and the entry animation.
     */
    private void setmybscene(){
        // Only set the first time; later updates come from the filter and changetomBScene.
        if (arrayListSearchedApps == null) {
            arrayListSearchedApps = arrayListApps;
        }
        searchViewappslist =  findViewById(R.id.searchview_main_scene2_appslist);
        searchViewappslist.setTextSize(realsizelist);
        recyclerView = findViewById(R.id.appslist_recyclerview);
        llm = new LinearLayoutManager(getApplicationContext());
        searchViewappslist.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change filters again; the result is published asynchronously to the
                // adapter.
                adapter.getFilter().filter(String.valueOf(s));
            }
            @Override
            public void afterTextChanged(Editable s) {}
        });
        recyclerView.setLayoutManager(llm);
        recyclerView.setHasFixedSize(true);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // The keyboard follows the list position: it is shown while the first row is fully
                // visible and hidden once the list scrolls away from the top.
                if (llm.findFirstCompletelyVisibleItemPosition() == 0) {
                    showkeyboard();
                } else {
                    hidekeyboard();
                }
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // A drag that starts at the top flips the keyboard, using the keyboard flag.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    if (llm.findFirstCompletelyVisibleItemPosition() == 0) {
                        if (keyboard){
                            hidekeyboard();
                        } else {
                            showkeyboard();
                        }
                    }
                }
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        populaterecyclerview();
        // scheduleLayoutAnimation replays this animation on each scene change.
        controller  =  AnimationUtils.loadLayoutAnimation(getApplicationContext(), R.anim.appslist_recyclerview_frombottom_items);
        recyclerView.setLayoutAnimation(controller);
    }

    /**
     * Builds a new adapter with the tap and long-press handlers. It is called again on a size
     * change so that rows are created at the new size.
     */
    private void populaterecyclerview(){
        RecyclerViewClickListener listener = new RecyclerViewClickListener() {
            @SuppressLint("ApplySharedPref")
            @Override
            public void onClick(View v, final int position) {
                final AppInfo selectedappInfo  =  arrayListSearchedApps.get(position);
                // A null nomatch marks the none row. In modes 7 and 8 it clears that swipe target;
                // in any other mode the tap is ignored. A true nomatch, the no-match placeholder,
                // falls through both branches and does nothing.
                if (selectedappInfo.nomatch == null) {
                    if (selectappInteger == 7) {
                        changetomAScene();
                        sampleApp.commitStringForKey(MyHelper.sp_key_gestures_swipe_right_class, null);
                        sampleApp.commitStringForKey(MyHelper.sp_key_gestures_swipe_right_pack, null);
                        swiper = null;
                        linearLayoutcontent_mainzone.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);

                    } else if (selectappInteger == 8) {
                        changetomAScene();
                        sampleApp.commitStringForKey(MyHelper.sp_key_gestures_swipe_left_class, null);
                        sampleApp.commitStringForKey(MyHelper.sp_key_gestures_swipe_left_pack, null);
                        swipel = null;
                        linearLayoutcontent_mainzone.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                    } else {
                        return;
                    }
                } else if (!(selectedappInfo.nomatch)){
                    if (selectappInteger == 0) {
                        launchapp(selectedappInfo);
                        linearLayoutcontent_mainzone.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                    } else if (selectappInteger == 5){
                        changetomAScene();
                        sampleApp.commitStringForKey(MyHelper.sp_key_clockapp_class, selectedappInfo.getClassName());
                        sampleApp.commitStringForKey(MyHelper.sp_key_clockapp_pack, selectedappInfo.getPackageName());
                        linearLayoutcontent_mainzone.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                        clockintent = makeLaunchIntentFromComponentName(selectedappInfo.componentName);
                    } else if (selectappInteger == 6){
                        changetomAScene();
                        sampleApp.commitStringForKey(MyHelper.sp_key_calendarapp_class, selectedappInfo.getClassName());
                        sampleApp.commitStringForKey(MyHelper.sp_key_calendarapp_pack, selectedappInfo.getPackageName());
                        linearLayoutcontent_mainzone.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                        calendarIntent = makeLaunchIntentFromComponentName(selectedappInfo.componentName);
                    } else if (selectappInteger == 7) {
                        changetomAScene();
                        sampleApp.commitStringForKey(MyHelper.sp_key_gestures_swipe_right_class, selectedappInfo.getClassName());
                        sampleApp.commitStringForKey(MyHelper.sp_key_gestures_swipe_right_pack, selectedappInfo.getPackageName());
                        swiper = makeLaunchIntentFromComponentName(selectedappInfo.componentName);
                        linearLayoutcontent_mainzone.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                    } else if (selectappInteger == 8) {
                        changetomAScene();
                        sampleApp.commitStringForKey(MyHelper.sp_key_gestures_swipe_left_class, selectedappInfo.getClassName());
                        sampleApp.commitStringForKey(MyHelper.sp_key_gestures_swipe_left_pack, selectedappInfo.getPackageName());
                        swipel = makeLaunchIntentFromComponentName(selectedappInfo.componentName);
                        linearLayoutcontent_mainzone.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                    } else {
                        // The mode is copied before changetomAScene resets it to 0, so
                        // setAppOnClick rebinds the right slot.
                        sampleApp.commitStringForKey(MyHelper.sp_key_app_class + selectappInteger, selectedappInfo.getClassName());
                        sampleApp.commitStringForKey(MyHelper.sp_key_app_pack + selectappInteger, selectedappInfo.getPackageName());
                        Integer numbercopy = selectappInteger;
                        changetomAScene();
                        setAppOnClick(numbercopy);
                        linearLayoutcontent_mainzone.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                    }
                }
            }
        };
        RecyclerViewLongClickListener longlistener =new RecyclerViewLongClickListener() {
            @Override
            public void onLongClick(View v, final int position) {
                final AppInfo selectedappInfo  =  arrayListSearchedApps.get(position);
                // the "None" entry has no app behind it and no nomatch value
                if (Boolean.FALSE.equals(selectedappInfo.nomatch)) {
                    try {
                        ApplicationInfo pi = getPackageManager().getApplicationInfo(selectedappInfo.getPackageName(), 0);
                        // System apps get no uninstall button, only the information one.
                        boolean system = (pi.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
                        if (!(arrayListSearchedApps.get(position).nomatch)) {
                            AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.this).create();
                            alertDialog.setTitle(arrayListSearchedApps.get(position).label);
                            if (!system) {
                                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getApplicationContext().getResources().getString(R.string.uninstall),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // The position is saved so onActivityResult can drop
                                                // the row once the uninstall reports success.
                                                Intent open = new Intent(Intent.ACTION_DELETE);
                                                open.setData(Uri.parse(package_ + arrayListSearchedApps.get(position).getPackageName()));
                                                open.putExtra(Intent.EXTRA_RETURN_RESULT, true);
                                                deletingposition = position;
                                                dialog.dismiss();
                                                if (null != open.getData()) {
                                                    startActivityForResult(open, UNINSTALL_RESULT);
                                                }
                                            }
                                        });
                            }

                            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getApplicationContext().getResources().getString(R.string.information),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            try {
                                                // Opens this app's details screen, or the general
                                                // app list if the system has no details screen.
                                                Intent infoapp = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                                infoapp.setData(Uri.parse(package_ + arrayListSearchedApps.get(position).getPackageName()));
                                                startActivity(infoapp);
                                            } catch (ActivityNotFoundException e) {
                                                Intent infoapps = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                                                startActivity(infoapps);
                                            }
                                        }
                                    });
                            alertDialog.show();
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        adapter = new searchViewappslistadapter(listener, longlistener);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Row callbacks get the adapter position, which indexes arrayListSearchedApps.
     */
    private interface RecyclerViewLongClickListener {
        void onLongClick(View v, int position);
    }

    private interface RecyclerViewClickListener {
        void onClick(View v, int position);
    }

    /**
     * Draws arrayListSearchedApps directly, so the shown list is changed by reassigning that field
     * and then notifying the adapter.
     */
    private class searchViewappslistadapter extends RecyclerView.Adapter<searchViewappslistadapter.ViewHolder> {

        private RecyclerViewClickListener mListener;
        private RecyclerViewLongClickListener mLongListener;

        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,  View.OnLongClickListener {
            private TextView textViewLabel;
            private RecyclerViewClickListener mListener;
            private RecyclerViewLongClickListener mLongListener;
            private ViewHolder(View itemView, RecyclerViewClickListener listener, RecyclerViewLongClickListener longlistener) {
                super(itemView);
                textViewLabel = itemView.findViewById(R.id.rowtext);
                // Size is fixed when a row is created; populaterecyclerview rebuilds the adapter
                // after a size change.
                textViewLabel.setTextSize(realsizelist);
                mListener = listener;
                mLongListener = longlistener;
                itemView.setOnClickListener(this);
                itemView.setOnLongClickListener(this);
            }
            @Override
            public void onClick(View v) {
                mListener.onClick(v, getAdapterPosition());
            }

            @Override
            public boolean onLongClick(View v) {
                mLongListener.onLongClick(v, getAdapterPosition());
                return true;
            }
        }

        searchViewappslistadapter(RecyclerViewClickListener listener, RecyclerViewLongClickListener longlistener) {
            mListener = listener;
            mLongListener = longlistener;
        }
        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.activity_main_appslist_recyclerview_row, viewGroup, false);
            return new ViewHolder(view, mListener, mLongListener);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
            viewHolder.textViewLabel.setText(arrayListSearchedApps.get(i).label);
        }

        @Override
        public int getItemCount() {
            return arrayListSearchedApps.size();
        }

        /**
         * Returns a new Filter on each call; it matches against the full list, not the current
         * results.
         */
        private Filter getFilter(){

            return new Filter(){
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {

                    // A label matches if it contains the lowercased query, or if its
                    // accent-stripped form does. For example, "Café" becomes "cafe" after NFD
                    // splits the accent off and the non-ASCII mark is removed, so the query "cafe"
                    // finds it.
                    String query = constraint.toString();

                    ArrayList<AppInfo> filteredarray = new ArrayList<>();
                    String label;
                    if (!(query.isEmpty())) {
                        String newstring;
                        for (AppInfo applabel : arrayListApps) {
                            label  =  applabel.label.toLowerCase();
                            if (label.contains(query.toLowerCase())) {
                                filteredarray.add(applabel);
                            } else {
                                newstring  =  Normalizer.normalize(label, Normalizer.Form.NFD);
                                newstring  =  newstring.replaceAll("[^\\p{ASCII}]", "").toLowerCase();
                                if (newstring.contains(query.toLowerCase())) {
                                    filteredarray.add(applabel);
                                }
                            }
                        }
                    } else {
                        // An empty query publishes the full list object itself, not a copy.
                        filteredarray = arrayListApps;
                    }
                    FilterResults filterResults = new FilterResults();
                    filterResults.count = filteredarray.size();
                    filterResults.values = filteredarray;
                    return filterResults;
                }
                @Override
                protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                    // In launch mode, exactly one match starts that app at once; for example,
                    // typing "cam" when only Camera matches launches it. No match in any mode
                    // shows one placeholder row whose nomatch is true.
                    arrayListSearchedApps  = (ArrayList<AppInfo>) filterResults.values;
                    if (selectappInteger == 0) {
                        if (arrayListSearchedApps.size()==1){
                            launchapp(arrayListSearchedApps.get(0));
                        }    else if (arrayListSearchedApps.size() == 0){
                            arrayListSearchedApps.add(new AppInfo(null, getApplicationContext().getResources().getString(R.string.mainactivity_scene2_nomatch), true));
                        }
                    } else {
                        if (arrayListSearchedApps.size() == 0){
                            arrayListSearchedApps.add(new AppInfo(null, getApplicationContext().getResources().getString(R.string.mainactivity_scene2_nomatch), true));
                        }
                    }
                    notifyDataSetChanged();
                }
            };
        }
        /**
         * Equal sizes are taken to mean the shown list is the full list, so one removal covers
         * both. For example, 40 and 40 remove once, while a filtered 3 of 40 removes the app from
         * the full list and the row from the shown list.
         */
        void removeAt(int position) {
            boolean samelist = false;
            if (arrayListApps.size() == arrayListSearchedApps.size()) {
                samelist = true;
            }
            arrayListApps.remove(arrayListSearchedApps.get(position));
            if (!samelist) {
                arrayListSearchedApps.remove(position);
            }
            notifyItemRemoved(position);
            notifyItemRangeChanged(position, arrayListApps.size());
        }
    }

    /**
     * Distances are in pixels and velocities in pixels per second, as MotionEvent and
     * GestureDetector report them.
     */
    private class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
        private static final int SWIPE_MIN_DISTANCE = 250;
        private static final int SWIPE_THRESHOLD_VELOCITY = 100;

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Before Q a double tap flips the saved theme; from Q on it only consumes the tap.
            if (!(afterq)) {
                sampleApp.setTheme(!(sampleApp.getspBooleanForKey(MyHelper.sp_key_theme)));
                linearLayoutcontent_mainzone.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
            }
            return true;
        }
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Tapping empty space in the search scene brings the keyboard back.
            if (viewSwitcher.getCurrentView() == s2)
            showkeyboard();
            return true;
        }
        @Override
        public void onLongPress(MotionEvent e) {
            gotosettingsactivity();
            Log.d("no", "no");
            linearLayoutcontent_mainzone.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true claims the gesture so the detector goes on to report flings, long
            // presses and double taps.
            return true;
        }
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return true;
        }
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Vertical flings are checked before horizontal ones, so a diagonal fling that passes
            // both limits counts as vertical. An upward fling of 300 px at 500 px/s flips between
            // the two scenes.
            if (e1 != null && e2 != null) {
                if (e1.getY() - e2.getY() > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
                    if (viewSwitcher.getCurrentView() == s1) {
                        changetomBScene();
                        linearLayoutcontent_mainzone.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                        Bundle bundle = new Bundle();
                        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, swipe);
                        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "up_tob");
                        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                    } else {
                        changetomAScene();
                        linearLayoutcontent_mainzone.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                        Bundle bundle = new Bundle();
                        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, swipe);
                        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "up_toa");
                        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                    }
                    return true;
                }
                // A downward fling on home tries the search activity, then a web-search intent,
                // then shows a snackbar offering the search app's store page. In the search scene
                // a downward fling returns to home.
                if (e2.getY() - e1.getY() > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
                    if (viewSwitcher.getCurrentView() == s1) {
                        final Bundle bundle = new Bundle();
                        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, swipe);
                        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "down_search");
                        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                        Bundle searchbundle = new Bundle();
                        searchbundle.putString(FirebaseAnalytics.Param.SEARCH_TERM, "search");
                        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SEARCH, searchbundle);
                        try {
                            startActivity(globalsearchoverlayIntent);
                        } catch (Throwable throwable) {
                            try {
                                startActivity(new Intent(Intent.ACTION_WEB_SEARCH));
                            } catch (Throwable x) {
                                Snackbar.make(linearLayoutcontent_mainzone, getApplicationContext().getString(R.string.nosearch), Snackbar.LENGTH_LONG)
                                        .setAction(getApplicationContext().getString(R.string.install), new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.googlequicksearchbox"));
                                                intent.setPackage("com.android.vending");
                                                startActivity(intent);
                                            }
                                        }).setActionTextColor(ContextCompat.getColor(getApplicationContext(),R.color.colorWhite)).show();
                            }
                        }
                        // The slide transition runs even if every start attempt failed.
                        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
                        linearLayoutcontent_mainzone.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, swipe);
                        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "down_toa");
                        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                        changetomAScene();
                    }
                    return true;
                }

                // Finger moving left starts the left target and moving right the right target. An
                // unset target returns false, leaving the fling unconsumed.
                if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    if (swipel != null) {
                        try {
                            startActivity(swipel);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.error), Toast.LENGTH_LONG).show();
                        }
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        linearLayoutcontent_mainzone.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                        Bundle bundle = new Bundle();
                        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, swipe);
                        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "left");
                        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                    } else {
                        return false;
                    }
                    return true;
                } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    if (swiper != null) {
                        try {
                            startActivity(swiper);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.error), Toast.LENGTH_LONG).show();
                        }
                        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                        linearLayoutcontent_mainzone.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                        Bundle bundle = new Bundle();
                        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, swipe);
                        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "right");
                        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                    } else {
                        return false;
                    }
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Builds the next-event line on a worker thread from calendar_items and writes it to
     * textViewCalendar in onPostExecute.
     */
    public class CalendarContentLoader extends AsyncTask<String, Void, String> {
        private String text;
        private MainActivity activity;

        CalendarContentLoader(Context myContextRef) {
            activity = activity;
        }

        @Override
        protected String doInBackground(String... strings) {
            ArrayList<CalendarItem> items = calendar_items(getApplicationContext(), MainActivity.this);
            // Default text used when no event qualifies.
            text = getString(R.string.mainactivity_scene1_breath2);
            if (items != null && items.size() > 0) {
                int timedfound = 0;
                // Takes the first event that is not all-day and has a start, formatted as "Title
                // (HH:mm)".
                for (final CalendarItem s : items) {
                    if (s.allday == 1) {
                        continue;
                    }
                    String hour = millistoHHmm(s.eventdtstart);
                    if (hour != null) {
                        text = s.eventtitle + " (" + hour + ")";
                        timedfound = 1;
                        break;
                    }
                }
                // With no timed event, the first item's title is used. With more than one item, it
                // uses the first item that has a start, formatted as "Title (HH:mm), " and then
                // trimmed of its last two characters.
                if (timedfound == 0) {
                    text = items.get(0).eventtitle;
                    if (items.size() > 1) {
                        text = "";
                        for (final CalendarItem s : items) {
                            String hour = millistoHHmm(s.eventdtstart);
                            if (hour == null) continue;
                            text = text + s.eventtitle + " (" + hour + "), ";
                            break;
                        }
                        text = text.substring(0, text.length() - 2);
                    }
                } else {
                    // Walking from the head, each next item with the same start that is not
                    // all-day is put in front. For example, A and B both at 09:00 turn "A (09:00)"
                    // into "B, A (09:00)".
                    for (int l = 0; l < items.size(); l++) {
                        if ((l + 1 < items.size()) && items.get(l).eventdtstart.equals(items.get(l + 1).eventdtstart) && items.get(l + 1).allday != 1) {
                            text = items.get(l + 1).eventtitle + ", " + text;
                        } else {
                            break;
                        }
                    }
                }
            }
            return null;
        }
        @Override
        protected void onPostExecute(String result) {
            textViewCalendar.setText(text);
            super.onPostExecute(result);
        }
    }
    /**
     * Returns today's remaining calendar instances, or an empty list on a first run or without
     * permission; without permission it also asks for it.
     */
    public ArrayList<CalendarItem> calendar_items(Context context, Activity activity){
        ArrayList<CalendarItem> ret = new ArrayList<>();
        if (!(firsttime)) {
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
                ContentResolver cr = context.getContentResolver();
                Uri.Builder uriBuilder = CalendarContract.Instances.CONTENT_URI.buildUpon();
                // The window runs from now to midnight. Setting the hour to 24 rolls over to 00:00
                // the next day because Calendar is lenient by default; at 14:30 the window is
                // 14:30 to tomorrow 00:00.
                ContentUris.appendId(uriBuilder, System.currentTimeMillis());
                Calendar c = Calendar.getInstance();
                int year = Calendar.getInstance().get(Calendar.YEAR);
                int month = Calendar.getInstance().get(Calendar.MONTH);
                int day = Calendar.getInstance().get(Calendar.DATE);
                c.set(year, month, day, 24, 0, 0);
                ContentUris.appendId(uriBuilder, c.getTimeInMillis());
                Uri calEvent = uriBuilder.build();
                // Rows come in start order.
                Cursor cur = cr.query(calEvent, mProjection, null, null, CalendarContract.Instances.DTSTART + " ASC");
                ret = new ArrayList<>();

                if (cur != null) {
                    while (cur.moveToNext()) {
                        CalendarItem temp_calendar_item = new CalendarItem(
                                cur.getString(cur.getColumnIndex(CalendarContract.Events.TITLE)),
                                cur.getString(cur.getColumnIndex(CalendarContract.Instances.BEGIN)),
                                cur.getInt(cur.getColumnIndex(CalendarContract.Instances.ALL_DAY))
                        );
                        // Hidden instances (VISIBLE "0") are skipped. A row is kept if it starts
                        // in the future or began at most 900000 ms (15 minutes) ago: 10 minutes
                        // ago is kept, 20 minutes ago is dropped unless it is the last row.
                        if (!(cur.getString(cur.getColumnIndex(CalendarContract.Instances.VISIBLE)).equals("0"))) {
                            if (cur.isLast() ||  System.currentTimeMillis() - Long.valueOf(temp_calendar_item.eventdtstart) <= 900000){
                                ret.add(temp_calendar_item);
                            }
                        }
                    }
                    cur.close();
                }
            } else {
                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.READ_CALENDAR},
                        MY_CAL_PERMISSIONS_REQUEST);
            }
        }
        if (ret.size() != 0) {
            // Sorted by CalendarItem's own ordering.
            Collections.sort(ret);
        }
        return ret;
    }
    /**
     * Formats an epoch-millisecond string as 24-hour HH:mm in the device time zone; null gives
     * null.
     */
    private String millistoHHmm(String millis) {
        if (millis != null) {
            SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
            Calendar aux = Calendar.getInstance();
            aux.setTimeInMillis(Long.valueOf(millis));
            return formatter.format(aux.getTime());
        } else {
            return null;
        }
    }

    /**
     * Rescans apps into arrayListApps on a worker thread, like startchecks, but does not rebind
     * the slots afterwards.
     */
    class appschangedchecker extends AsyncTask<Object, Void, String> {
        @Override
        protected String doInBackground(Object... objects) {
            arrayListApps = setArrayListAppsNamesandLabels();
            return null;
        }

    }
}
