/*
 * Test helpers that surround MainActivity under Robolectric. They register launcher apps with both
 * the shadow PackageManager and the shadow LauncherApps, start the home screen past its first run,
 * and drain the main looper. They also feed synthetic flings to a view's touch listener and lay
 * out the app list so its rows can be read. Every helper works on the single application returned
 * by context(), so apps installed and preferences stored before start() are what the home screen
 * sees.
 */
package com.solsaza.adeclutteredlauncher;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherActivityInfoInternal;
import android.content.pm.LauncherApps;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.internal.hidden_from_bootclasspath.android.content.pm.FakeFeatureFlagsImpl;
import com.android.internal.hidden_from_bootclasspath.android.content.pm.FeatureFlags;
import com.android.internal.hidden_from_bootclasspath.android.content.pm.Flags;
import com.solsaza.adeclutteredlauncher.global.MyHelper;
import com.solsaza.adeclutteredlauncher.main.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.List;

/** The host's side of the tests: installed apps, the home screen's start, touches. */
public final class Host {

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    public static MyHelper prefs() {
        // Each call builds a new helper, but all of them read and write the same preferences file.
        return new MyHelper(context());
    }

    /** Installs a launcher activity "pack.Main"; extra actions or categories add filters. */
    public static ComponentName install(String pack, String label, boolean system, IntentFilter... filters) {
        ApplicationInfo app = new ApplicationInfo();
        app.packageName = pack;
        // MainActivityTest relies on this flag: a system app's uninstall button is hidden.
        app.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        app.nonLocalizedLabel = label;
        ActivityInfo activity = new ActivityInfo();
        activity.packageName = pack;
        activity.name = pack + ".Main";
        activity.nonLocalizedLabel = label;
        activity.applicationInfo = app;
        activity.exported = true;
        PackageInfo info = new PackageInfo();
        info.packageName = pack;
        info.applicationInfo = app;
        // The package is registered for PackageManager queries, then its activity gets the
        // MAIN/LAUNCHER filter so launcher intents resolve to it.
        shadowOf(context().getPackageManager()).installPackage(info);
        shadowOf(context().getPackageManager()).addOrUpdateActivity(activity);
        ComponentName component = new ComponentName(pack, activity.name);
        shadowOf(context().getPackageManager()).addIntentFilterForActivity(component, filter(Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER));
        for (IntentFilter f : filters) {
            shadowOf(context().getPackageManager()).addIntentFilterForActivity(component, f);
        }
        // Robolectric's Paint has no glyphs, so Android 15's check for invisible labels would
        // take every label for blank and give the package name instead.
        FeatureFlags flags = ReflectionHelpers.getStaticField(Flags.class, "FEATURE_FLAGS");
        // The flag is swapped only once. Later installs find the fake already in place and leave
        // it.
        if (!(flags instanceof FakeFeatureFlagsImpl)) {
            FakeFeatureFlagsImpl fake = new FakeFeatureFlagsImpl(flags);
            fake.setFlag(Flags.FLAG_LIGHTWEIGHT_INVISIBLE_LABEL_DETECTION, false);
            ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", fake);
        }
        // The LauncherActivityInfo is built by reflection from the context and an internal record,
        // so the shadow LauncherApps also lists the app for the current user.
        LauncherActivityInfo launcherInfo = ReflectionHelpers.callConstructor(LauncherActivityInfo.class,
                ClassParameter.from(Context.class, context()),
                ClassParameter.from(LauncherActivityInfoInternal.class,
                        new LauncherActivityInfoInternal(activity, null, Process.myUserHandle())));
        shadowOf(context().getSystemService(LauncherApps.class)).addActivity(Process.myUserHandle(), launcherInfo);
        return component;
    }

    public static IntentFilter filter(String action, String category) {
        IntentFilter filter = new IntentFilter(action);
        // startActivity resolves implicit intents only to filters carrying CATEGORY_DEFAULT, so
        // every filter gets it. A null category leaves just the action and DEFAULT, as for the
        // camera filter.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        if (category != null) {
            filter.addCategory(category);
        }
        return filter;
    }

    /** Starts the home screen as the system does, once the first run is over. */
    public static ActivityController<MainActivity> start() {
        // AsyncTask work runs inline on the calling thread, so background loading has finished by
        // the time setup() returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Marking the first run as done keeps the resume from opening Intro0.
        prefs().commitBooleanForKey(MyHelper.sp_key_first, false);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        // What the start itself opens (the intro, the calendar permission request) is left out.
        while (shadowOf(controller.get()).getNextStartedActivity() != null) {
            idle();
        }
        return controller;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A fling from one point to another, fed to the view's touch listener; its last answer. */
    public static boolean fling(View view, float x1, float y1, float x2, float y2) {
        // All three events share down time t and come 10 ms apart, a 20 ms gesture. The move sits
        // at the midpoint: from (100, 400) to (100, 50) it is at (100, 225).
        long t = SystemClock.uptimeMillis();
        View.OnTouchListener listener = shadowOf(view).getOnTouchListener();
        listener.onTouch(view, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        listener.onTouch(view, MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2, 0));
        boolean consumed = listener.onTouch(view, MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x2, y2, 0));
        // Posted work, such as a scene switch or a launch, runs before the caller checks the
        // result.
        idle();
        return consumed;
    }

    /** The app list's rows, laid out in full. */
    public static List<TextView> rows(RecyclerView list) {
        idle();
        // An exact 320 by 4000 px measure lays out every row of these short test lists. Rows
        // beyond that height would not become children and would be missing from the result.
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 4000);
        List<TextView> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each row view is cast to TextView.
            rows.add((TextView) list.getChildAt(i));
        }
        return rows;
    }

    public static List<String> labels(RecyclerView list) {
        List<String> labels = new ArrayList<>();
        for (TextView row : rows(list)) {
            labels.add(row.getText().toString());
        }
        return labels;
    }
}
