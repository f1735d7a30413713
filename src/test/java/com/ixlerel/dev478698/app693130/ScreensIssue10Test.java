package com.ixlerel.dev478698.app693130;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.support.v7.view.menu.MenuBuilder;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The screens 1587576969, 1587577029 and 1587577166, opened from the home screen and driven as a
 * user does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1000dp")
public class ScreensIssue10Test {

    private Application app;
    private AudioService audioService;
    private AudioCacheService cacheService;
    /** Every intent the app started, in order. */
    private final List<Intent> started = new ArrayList<Intent>();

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
    private <T extends Activity> T openScreen(Class<T> screen) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView grid = (RecyclerView) home.findViewById(R.id.recycler);
        idle();
        int cell = Arrays.asList(home.getResources().getStringArray(R.array.home_screen_classes)).indexOf(screen.getName());
        grid.findViewHolderForAdapterPosition(cell).itemView.performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        runServices();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Hands each intent the app started to its service, as the system would, until none is left. */
    private void runServices() {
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

    /** The screen lists its three tracks, and a tap on the second plays it. */
    private void listsItsTracksAndPlaysATappedOne(Class<? extends Activity> type) {
        Activity screen = openScreen(type);
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recycler);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Tone A", text(row(screen, 0), R.id.row_title));
        assertEquals("Tone C", text(row(screen, 2), R.id.row_title));

        row(screen, 1).performClick();
        runServices();
        assertEquals(AudioService.PlaybackState.Playing, audioService.getState());
        assertEquals("Tone B", text(screen.getWindow().getDecorView(), R.id.track_title));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());
        assertEquals("0:01", text(screen.getWindow().getDecorView(), R.id.time_total));
    }

    @Test
    public void screen1587576969ListsItsTracksAndPlaysATappedOne() {
        listsItsTracksAndPlaysATappedOne(Audioplayer_1587576969_5b38c2e31c.class);
    }

    @Test
    public void screen1587577029ListsItsTracksAndPlaysATappedOne() {
        listsItsTracksAndPlaysATappedOne(Audioplayer_1587577029_db2ce774fa.class);
    }

    @Test
    public void screen1587577166ListsItsTracksAndPlaysATappedOne() {
        listsItsTracksAndPlaysATappedOne(Audioplayer_1587577166_70be26a813.class);
    }

    /** 1587577029 named the two cache files the other way round, so the shared one was merged away. */
    @Test
    public void screen1587577029MergesOnlyItsOwnCacheFile() {
        openScreen(Audioplayer_1587577029_db2ce774fa.class);
        List<String> merged = new ArrayList<String>();
        for (Intent intent : started) {
            if (intent.getBooleanExtra("com.ixlerel.dev478698.app693130.extra.MERGE_AND_DELETE", false)) {
                merged.add(intent.getStringExtra("com.ixlerel.dev478698.app693130.extra.FILENAME"));
            }
        }
        assertEquals(Arrays.asList("Audioplayer_1587577029_db2ce774fa_cache.dat"), merged);
    }

    /** 1587577166 answered the tag task with the stream callback, which blanked the file's tags. */
    @Test
    public void screen1587577166ShowsAnAssetsTagsInTrackInfo() {
        ShadowMediaMetadataRetriever.addMetadata("asset", MediaMetadataRetriever.METADATA_KEY_ARTIST, "The Tuners");
        Audioplayer_1587577166_70be26a813 screen = openScreen(Audioplayer_1587577166_70be26a813.class);

        // "Track info" in the first row's context menu: group 6, the row as item id.
        screen.onContextItemSelected(new MenuBuilder(screen).add(6, 0, 0, R.string.audio_context_menu_track_info));
        idle();
        idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing() && !(dialog instanceof android.app.ProgressDialog));
        assertEquals("The Tuners", text(dialog.getWindow().getDecorView(), R.id.artist_text));
    }
}
