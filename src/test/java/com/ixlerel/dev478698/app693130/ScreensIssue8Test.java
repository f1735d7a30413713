package com.ixlerel.dev478698.app693130;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Method;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The screens 1587575815, 1587575940 and 1587576031, each opened from the home screen and driven as a user does. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1000dp")
public class ScreensIssue8Test {

    private Application app;
    private AudioService audioService;
    private AudioCacheService cacheService;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Tasks run at once; every track "plays" for one second.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset");
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        audioService = Robolectric.buildService(AudioService.class).create().get();
        cacheService = Robolectric.buildService(AudioCacheService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, AudioService.class), audioService.onBind(new Intent()));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, AudioCacheService.class),
                new ComponentName(app, AudioCacheService.class), cacheService.onBind(new Intent()));
    }

    /** Taps the home screen's cells until one opens the given screen, then opens it with that intent. */
    private <T extends Activity> T openScreen(Class<T> screenClass) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView grid = (RecyclerView) home.findViewById(R.id.recycler);
        idle();
        Intent intent = null;
        for (int i = 0; i < grid.getChildCount() && intent == null; i++) {
            grid.getChildAt(i).performClick();
            Intent started = shadowOf(home).getNextStartedActivity();
            if (started != null && screenClass.getName().equals(started.getComponent().getClassName())) {
                intent = started;
            }
        }
        assertNotNull("no cell of the home screen opens " + screenClass.getSimpleName(), intent);
        T screen = Robolectric.buildActivity(screenClass, intent).setup().get();
        runServices();
        return screen;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Hands each intent the app started to its service, as the system would, until none is left. */
    private void runServices() {
        for (Intent intent = next(); intent != null; intent = next()) {
            String name = intent.getComponent().getClassName();
            if (intent.filterEquals(new Intent(app, AudioCacheService.class)) || intent.filterEquals(
                    new Intent("com.ixlerel.dev478698.app693130.audio.action.START", null, app, AudioService.class))) {
                continue; // Robolectric lists the screen's binds among the started services
            } else if (name.equals(AudioService.class.getName())) {
                audioService.onStartCommand(intent, 0, 1);
            } else if (name.equals(AudioCacheService.class.getName())) {
                cacheService.onStartCommand(intent, 0, 1);
            } else {
                try {
                    Class<?> type = Class.forName(name);
                    Object service = Robolectric.buildService(type.asSubclass(android.app.Service.class)).create().get();
                    Method handle = type.getDeclaredMethod("onHandleIntent", Intent.class);
                    handle.setAccessible(true);
                    handle.invoke(service, intent);
                } catch (ReflectiveOperationException e) {
                    throw new AssertionError(e);
                }
            }
        }
    }

    private Intent next() {
        idle();
        return shadowOf(app).getNextStartedService();
    }

    private static View row(Activity screen, int position) {
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recycler);
        return list.getLayoutManager().findViewByPosition(position);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The screen lists its three tones, and a tapped row plays with its title and time shown. */
    private void listsItsTracksAndPlaysATappedOne(Class<? extends Activity> screenClass) {
        Activity screen = openScreen(screenClass);
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recycler);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Tone A", text(row(screen, 0), R.id.row_title));
        assertEquals("Tone C", text(row(screen, 2), R.id.row_title));

        row(screen, 1).performClick();
        runServices();
        assertEquals(AudioService.PlaybackState.Playing, audioService.getState());
        assertEquals("Tone B", text(screen, R.id.track_title));
        assertEquals(View.GONE, screen.findViewById(R.id.play).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());
        assertEquals("0:01", text(screen, R.id.time_total));
    }

    @Test
    public void screen1587575815ListsItsTracksAndPlaysATappedOne() {
        listsItsTracksAndPlaysATappedOne(Audioplayer_1587575815_de04d0779e.class);
    }

    @Test
    public void screen1587575940ListsItsTracksAndPlaysATappedOne() {
        listsItsTracksAndPlaysATappedOne(Audioplayer_1587575940_d49c3d3beb.class);
    }

    @Test
    public void screen1587576031ListsItsTracksAndPlaysATappedOne() {
        listsItsTracksAndPlaysATappedOne(Audioplayer_1587576031_efabadbc72.class);
    }
}
