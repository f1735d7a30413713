package com.ixlerel.dev478698.app693130;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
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
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The screens 1587576100, 1587576216 and 1587576544, opened from the home screen and driven as a
 * user does.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensIssue9Test {

    private Application app;
    private AudioService audioService;
    private AudioCacheService cacheService;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Tasks run at once; every track "plays" for one second.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        audioService = Robolectric.buildService(AudioService.class).create().get();
        cacheService = Robolectric.buildService(AudioCacheService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, AudioService.class), audioService.onBind(new Intent()));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, AudioCacheService.class),
                new ComponentName(app, AudioCacheService.class), cacheService.onBind(new Intent()));
    }

    /** Opens the screen through its cell on the home screen. */
    private <T extends Activity> T open(Class<T> screen) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView grid = (RecyclerView) home.findViewById(R.id.recycler);
        idle();
        int cell = Arrays.asList(app.getResources().getStringArray(R.array.home_screen_classes))
                .indexOf(screen.getName());
        grid.scrollToPosition(cell);
        idle();
        grid.getLayoutManager().findViewByPosition(cell).performClick();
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

    private static View row(Activity screen, int position) {
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recycler);
        return list.getLayoutManager().findViewByPosition(position);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The screen lists its three tones; a tap on the second plays it. */
    private Activity listsTracksAndPlaysTappedOne(Class<? extends Activity> screenClass) {
        Activity screen = open(screenClass);
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recycler);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Tone A", text(row(screen, 0), R.id.row_title));
        assertEquals("Tone C", ((PlaylistAdapter) list.getAdapter()).getItem(2).title);

        row(screen, 1).performClick();
        runServices();
        assertEquals(AudioService.PlaybackState.Playing, audioService.getState());
        View window = screen.getWindow().getDecorView();
        assertEquals("Tone B", text(window, R.id.track_title));
        assertEquals("0:01", text(window, R.id.time_total));
        assertEquals(View.GONE, window.findViewById(R.id.play).getVisibility());
        assertEquals(View.VISIBLE, window.findViewById(R.id.pause).getVisibility());
        return screen;
    }

    @Test
    public void screen1587576100ListsItsTracksAndPlaysATappedOne() {
        listsTracksAndPlaysTappedOne(Audioplayer_1587576100_51615a6ed3.class);
    }

    @Test
    public void screen1587576216ListsItsTracksAndPlaysATappedOne() {
        listsTracksAndPlaysTappedOne(Audioplayer_1587576216_d1bb1d9234.class);
    }

    /** Paused, the current time blinks; playing again, it stays shown. */
    @Test
    public void screen1587576216BlinksTheTimeOnlyWhilePaused() {
        Activity screen = listsTracksAndPlaysTappedOne(Audioplayer_1587576216_d1bb1d9234.class);
        View time = screen.findViewById(R.id.time_current);
        screen.findViewById(R.id.pause).performClick();
        runServices();
        assertEquals(AudioService.PlaybackState.Paused, audioService.getState());
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(View.INVISIBLE, time.getVisibility());

        screen.findViewById(R.id.play).performClick();
        runServices();
        assertEquals(AudioService.PlaybackState.Playing, audioService.getState());
        for (int i = 0; i < 3; i++) {
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            assertEquals(View.VISIBLE, time.getVisibility());
        }
    }

    @Test
    public void screen1587576544ListsItsTracksAndPlaysATappedOne() {
        listsTracksAndPlaysTappedOne(Audioplayer_1587576544_1c2d1a2f7f.class);
    }

    /**
     * Chooses "Track info" (group 6) in a row's context menu, where every asset carries the tags
     * Song, Album, Band, 1999, and returns the info dialog that follows.
     */
    private android.app.Dialog trackInfo(Class<? extends Activity> screenClass) {
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset");
        DataSource asset = DataSource.toDataSource("asset");
        ShadowMediaMetadataRetriever.addMetadata(asset, MediaMetadataRetriever.METADATA_KEY_TITLE, "Song");
        ShadowMediaMetadataRetriever.addMetadata(asset, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Album");
        ShadowMediaMetadataRetriever.addMetadata(asset, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Band");
        ShadowMediaMetadataRetriever.addMetadata(asset, MediaMetadataRetriever.METADATA_KEY_YEAR, "1999");
        Activity screen = open(screenClass);
        RoboMenuItem choice = new RoboMenuItem(0);
        choice.setGroupId(6);
        screen.onContextItemSelected(choice);
        idle();
        return ShadowDialog.getLatestDialog();
    }

    private static void assertTagsShown(android.app.Dialog info) {
        assertEquals("Song", ((TextView) info.findViewById(R.id.title_text)).getText().toString());
        assertEquals("Album", ((TextView) info.findViewById(R.id.album_text)).getText().toString());
        assertEquals("Band", ((TextView) info.findViewById(R.id.artist_text)).getText().toString());
    }

    /** These two screens once answered the tag tasks with the stream callback, which drops the tags. */
    @Test
    public void screens1587576100And1587576216ShowAnAssetsTags() {
        assertTagsShown(trackInfo(Audioplayer_1587576100_51615a6ed3.class));
        assertTagsShown(trackInfo(Audioplayer_1587576216_d1bb1d9234.class));
    }

    /** This screen's tag listener once took the artist before the album. */
    @Test
    public void screen1587576544ShowsAlbumAndArtistInTheirPlaces() {
        assertTagsShown(trackInfo(Audioplayer_1587576544_1c2d1a2f7f.class));
    }
}
