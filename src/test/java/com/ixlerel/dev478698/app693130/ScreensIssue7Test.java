package com.ixlerel.dev478698.app693130;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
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
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Method;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The screens 1587574813, 1587574953 and 1587575256, opened from the home screen and driven as a
 * user does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1000dp")
public class ScreensIssue7Test {

    private Application app;
    private AudioService audioService;
    private AudioCacheService cacheService;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Tasks run at once; every asset reads as the data source "asset", which "plays" for a second.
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
        int cell = Arrays.asList(home.getResources().getStringArray(R.array.home_screen_classes))
                .indexOf(screen.getName());
        grid.findViewHolderForAdapterPosition(cell).itemView.performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        T opened = Robolectric.buildActivity(screen, intent).setup().get();
        runServices();
        return opened;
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

    /** The screen lists its two tones; a tap on the second plays it. */
    private void listsItsTracksAndPlaysATappedOne(Class<? extends Activity> type) {
        Activity screen = openScreen(type);
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recycler);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Tone A", text(row(screen, 0), R.id.row_title));

        row(screen, 1).performClick();
        runServices();
        assertEquals(AudioService.PlaybackState.Playing, audioService.getState());
        View window = screen.getWindow().getDecorView();
        assertEquals("Tone B", text(window, R.id.track_title));
        assertEquals(View.GONE, screen.findViewById(R.id.play).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());
        assertEquals("0:01", text(window, R.id.time_total));
        assertEquals("\u25B6", text(row(screen, 1), R.id.row_state));
    }

    @Test
    public void screen1587574813ListsItsTracksAndPlaysATappedOne() {
        listsItsTracksAndPlaysATappedOne(Audioplayer_1587574813_03b4455b40.class);
    }

    @Test
    public void screen1587574953ListsItsTracksAndPlaysATappedOne() {
        listsItsTracksAndPlaysATappedOne(Audioplayer_1587574953_2d7bf85454.class);
    }

    @Test
    public void screen1587575256ListsItsTracksAndPlaysATappedOne() {
        listsItsTracksAndPlaysATappedOne(Audioplayer_1587575256_9183e4604e.class);
    }

    /** 1587574813 once sent an asset's tags to its stream callback, so they never showed. */
    @Test
    public void screen1587574813ShowsAnAssetsTagsAsTrackInfo() {
        DataSource asset = DataSource.toDataSource("asset");
        ShadowMediaMetadataRetriever.addMetadata(asset, MediaMetadataRetriever.METADATA_KEY_TITLE, "Song");
        ShadowMediaMetadataRetriever.addMetadata(asset, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Band");
        ShadowMediaMetadataRetriever.addMetadata(asset, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Album");
        ShadowMediaMetadataRetriever.addMetadata(asset, MediaMetadataRetriever.METADATA_KEY_YEAR, "1999");
        Activity screen = openScreen(Audioplayer_1587574813_03b4455b40.class);

        RoboMenuItem trackInfo = new RoboMenuItem(1);
        trackInfo.setGroupId(6);
        screen.onContextItemSelected(trackInfo);
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Song", ((TextView) dialog.findViewById(R.id.title_text)).getText().toString());
        assertEquals("Band", ((TextView) dialog.findViewById(R.id.artist_text)).getText().toString());
        assertEquals("Album", ((TextView) dialog.findViewById(R.id.album_text)).getText().toString());
        assertEquals("1999", ((TextView) dialog.findViewById(R.id.year_text)).getText().toString());
        assertEquals("660 Hz, one second",
                ((TextView) dialog.findViewById(R.id.description_text)).getText().toString());
    }
}
