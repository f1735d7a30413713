package com.ixlerel.dev478698.app693130;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The plumbing of the screen tests: the app's two services, a screen opened from the home screen, its rows. */
public abstract class ScreenHarness {

    protected Application app;
    protected AudioService audioService;
    protected AudioCacheService cacheService;
    /** The last screen opened. */
    protected ActivityController<? extends Activity> controller;
    /** Every intent the app started, in order. */
    protected final List<Intent> started = new ArrayList<Intent>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Tasks run at once; every asset reads as the data source "asset", and every track "plays" for a second.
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

    /** Opens the screen through its cell on the home screen, scrolled into view. */
    protected <T extends Activity> T openScreen(Class<T> screen) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView grid = (RecyclerView) home.findViewById(R.id.recycler);
        idle();
        int cell = Arrays.asList(home.getResources().getStringArray(R.array.home_screen_classes))
                .indexOf(screen.getName());
        grid.scrollToPosition(cell);
        idle();
        grid.findViewHolderForAdapterPosition(cell).itemView.performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        ActivityController<T> opened = Robolectric.buildActivity(screen, intent).setup();
        controller = opened;
        runServices();
        return opened.get();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Hands each intent the app started to its service, as the system would, until none is left. */
    protected void runServices() {
        for (Intent intent = next(); intent != null; intent = next()) {
            started.add(intent);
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
                    Object service = Robolectric.buildService(type.asSubclass(Service.class)).create().get();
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

    /** Taps the view with the given id and lets the services act. */
    protected void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        runServices();
    }

    protected static View row(Activity screen, int position) {
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recycler);
        return list.getLayoutManager().findViewByPosition(position);
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Opens the screen from the home screen: it lists its tones, "Tone A" first, and a tap on the
     * second row plays "Tone B", with its title, time and the play mark shown; a tap on the first
     * row while it plays switches to "Tone A".
     */
    protected Activity listsItsTracksAndPlaysATappedOne(Class<? extends Activity> screenClass, int tracks) {
        Activity screen = openScreen(screenClass);
        PlaylistAdapter adapter = (PlaylistAdapter) ((RecyclerView) screen.findViewById(R.id.recycler)).getAdapter();
        assertEquals(tracks, adapter.getItemCount());
        assertEquals("Tone A", text(row(screen, 0), R.id.row_title));
        assertEquals("Tone " + (char) ('A' + tracks - 1), adapter.getItem(tracks - 1).title);

        row(screen, 1).performClick();
        runServices();
        assertEquals(AudioService.PlaybackState.Playing, audioService.getState());
        View window = screen.getWindow().getDecorView();
        assertEquals("Tone B", text(window, R.id.track_title));
        assertEquals("0:01", text(window, R.id.time_total));
        assertEquals(View.GONE, window.findViewById(R.id.play).getVisibility());
        assertEquals(View.VISIBLE, window.findViewById(R.id.pause).getVisibility());
        assertEquals("\u25B6", text(row(screen, 1), R.id.row_state));

        row(screen, 0).performClick(); // while Tone B plays
        runServices();
        assertEquals("Tone A", text(window, R.id.track_title));
        assertEquals("\u25B6", text(row(screen, 0), R.id.row_state));
        return screen;
    }
}
