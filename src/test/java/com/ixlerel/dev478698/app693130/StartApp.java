/*
 * Launches the app the way a launcher would and prints the visible text of its first screen to
 * standard output. The launch helper resolves the MAIN/LAUNCHER activity from the manifest and
 * builds it with the same intent. It then idles the main looper so posted work has run before
 * anything is read. The print helper walks the view tree and writes out each non-empty visible
 * text.
 */
package com.ixlerel.dev478698.app693130;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app under Robolectric as a phone's launcher would (the manifest's MAIN/LAUNCHER
 * activity) and prints what the screen shows: `mvn -q test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /**
     * The cast cannot be checked, because the class comes from a name read from the manifest at
     * run time.
     */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T launch() {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        // Takes the first matching activity; if the manifest declares none, get(0) throws.
        ResolveInfo launcher = app.getPackageManager().queryIntentActivities(intent, 0).get(0);
        // Makes the intent explicit, so the built activity receives the same intent a launcher
        // would send.
        intent.setClassName(app, launcher.activityInfo.name);
        try {
            Class<T> cls = (Class<T>) Class.forName(launcher.activityInfo.name);
            // setup runs create, start, postCreate, resume and visible in turn.
            T activity = Robolectric.buildActivity(cls, intent).setup().get();
            ShadowLooper.idleMainLooper();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Reads the manifest label of the named activity, turning a missing activity into an
     * IllegalStateException.
     */
    static String labelOf(Context context, String className) {
        try {
            PackageManager pm = context.getPackageManager();
            return pm.getActivityInfo(new ComponentName(context, className), 0).loadLabel(pm).toString();
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void start() {
        Activity activity = launch();
        System.out.println("== " + activity.getTitle() + " ==");
        print(activity.getWindow().getDecorView());
    }

    /**
     * Walks the tree depth first; a view that is not VISIBLE is skipped with all of its children.
     * Every non-empty TextView is printed in brackets, which includes buttons because they extend
     * TextView.
     */
    static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("[" + ((TextView) view).getText() + "]");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
