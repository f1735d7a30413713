/*
 * Robolectric tests of the app's entry points. They check that the launched home screen shows one
 * cell per entry of `home_screen_classes`, labelled by `StartApp.labelOf`, and that a tap on a
 * cell starts that class. They also check that the manifest resolves exactly one launcher
 * activity, and that Glide's singleton ends up preferring ARGB_8888 decoding.
 */
package com.ixlerel.dev478698.app693130;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Test
    public void launcherStartsHomeWhichListsScreensAndOpensTheTappedOne() {
        HomeActivity home = StartApp.launch();
        RecyclerView grid = (RecyclerView) home.findViewById(R.id.recycler);
        String[] screens = home.getResources().getStringArray(R.array.home_screen_classes);
        assertEquals(screens.length, grid.getAdapter().getItemCount());
        for (int i = 0; i < screens.length; i++) {
            grid.scrollToPosition(i);
            // Scrolling only requests a layout; idling the main looper runs it, so the holder for
            // position i exists before it is looked up.
            ShadowLooper.idleMainLooper();
            TextView cell = (TextView) grid.findViewHolderForAdapterPosition(i).itemView;
            assertEquals(StartApp.labelOf(home, screens[i]), cell.getText().toString());
            cell.performClick();
            // `getNextStartedActivity` takes the intent off the shadow's queue, so each pass of
            // the loop sees only the activity its own click started.
            Intent started = shadowOf(home).getNextStartedActivity();
            assertEquals(screens[i], started.getComponent().getClassName());
        }
    }

    @Test
    public void manifestHasOneLauncherActivity() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launcher, 0);
        assertEquals(1, found.size());
        assertEquals(HomeActivity.class.getName(), found.get(0).activityInfo.name);
    }

    @Test
    public void glideAppliesTheConfigurationModule() throws Exception {
        Glide glide = Glide.get(RuntimeEnvironment.getApplication());
        // `getDecodeFormat` is reached by reflection and made accessible before the call; the
        // lookup throws `NoSuchMethodException` if Glide declares no such method.
        Method decodeFormat = Glide.class.getDeclaredMethod("getDecodeFormat");
        decodeFormat.setAccessible(true);
        assertEquals(DecodeFormat.PREFER_ARGB_8888, decodeFormat.invoke(glide));
    }
}
