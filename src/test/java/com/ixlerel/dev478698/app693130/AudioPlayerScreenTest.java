package com.ixlerel.dev478698.app693130;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Method;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The screen Audioplayer_1587576715_3af3af6850, opened from the home screen and driven as a user does. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1000dp")
public class AudioPlayerScreenTest {

    private Application app;
    private AudioService audioService;
    private AudioCacheService cacheService;
    private ActivityController<Audioplayer_1587576715_3af3af6850> controller;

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

    /** Opens the screen through its cell on the home screen. */
    private Audioplayer_1587576715_3af3af6850 openScreen() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView grid = (RecyclerView) home.findViewById(R.id.recycler);
        idle();
        grid.getChildAt(0).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        controller = Robolectric.buildActivity(Audioplayer_1587576715_3af3af6850.class, intent).setup();
        runServices();
        return controller.get();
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

    private View row(Audioplayer_1587576715_3af3af6850 screen, int position) {
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recycler);
        return list.getLayoutManager().findViewByPosition(position);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private void click(Audioplayer_1587576715_3af3af6850 screen, int id) {
        screen.findViewById(id).performClick();
        runServices();
    }

    @Test
    public void listsItsTracksAndPlaysATappedOne() {
        Audioplayer_1587576715_3af3af6850 screen = openScreen();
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
        assertEquals("\u25B6", text(row(screen, 1), R.id.row_state));
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
