/*
 * Drives the Audioplayer_1587576715_3af3af6850 screen as a user does, through the ScreenHarness
 * helpers: it opens the screen, taps rows and buttons, picks menu and context menu entries, and
 * checks the views, the audio service and the cache service. Every test starts with media that
 * report a length of 125000 ms. Tests that need remote tracks first give the audio service a
 * two-track playlist with serviceHolds and then open the screen; some serve a page from a local
 * HTTP server that counts its requests. Several tests close the screen with
 * controller.pause().stop().destroy() and open it again to check what survives.
 */
package com.ixlerel.dev478698.app693130;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The screen Audioplayer_1587576715_3af3af6850, opened from the home screen and driven as a user does. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1000dp")
public class AudioPlayerScreenTest extends ScreenHarness {

    /**
     * Set only by serve(); null in tests that never call it, which stopServer checks.
     */
    private HttpServer server;
    /**
     * Volatile because the handler runs on a server thread while the test reads the count on its
     * own.
     */
    private volatile int requests;

    @Before
    public void tracksPlayFor2m05() {
        // Any data source reports 125000 ms and no preparation delay; 125 s is 2 min 5 s, shown as
        // "2:05".
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(125000, 0));
    }

    @Test
    public void listsItsTracksAndPlaysATappedOne() {
        Audioplayer_1587576715_3af3af6850 screen = openScreen(Audioplayer_1587576715_3af3af6850.class);
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recycler);
        // The screen's own playlist has three tracks, titled "Tone 1" to "Tone 3" by position.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Tone 1", text(row(screen, 0), R.id.row_title));
        assertEquals("Tone 3", text(row(screen, 2), R.id.row_title));

        // Row 1 is the second track, so "Tone 2" plays; runServices lets the audio service start
        // it before the checks.
        row(screen, 1).performClick();
        runServices();
        assertEquals(AudioService.PlaybackState.Playing, audioService.getState());
        assertEquals("Tone 2", text(screen, R.id.track_title));
        assertEquals(View.GONE, screen.findViewById(R.id.play).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());
        assertEquals("2:05", text(screen, R.id.time_total));
        assertEquals("\u25B6", text(row(screen, 1), R.id.row_state));
    }

    @Test
    public void buttonsPauseSkipAndSeekAndThePausedTimeBlinks() {
        Audioplayer_1587576715_3af3af6850 screen = openScreen(Audioplayer_1587576715_3af3af6850.class);
        row(screen, 1).performClick();
        runServices();

        click(screen, R.id.pause);
        assertEquals(AudioService.PlaybackState.Paused, audioService.getState());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
        // After 600 ms paused, the current time is hidden: it blinks while paused, and the skip
        // below shows it again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.time_current).getVisibility());

        click(screen, R.id.next);
        assertEquals("Tone 3", text(screen, R.id.track_title));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.time_current).getVisibility());
        // From "Tone 3" two steps back reach "Tone 1".
        click(screen, R.id.prev);
        click(screen, R.id.prev);
        assertEquals("Tone 1", audioService.getCurrentItem().title);
        assertEquals("Tone 1", text(screen, R.id.track_title));

        SeekBar seekBar = (SeekBar) screen.findViewById(R.id.seekbar);
        assertEquals(125000, seekBar.getMax());
        // 65000 ms is 65 s, so 1 min 5 s, "1:05"; the position is checked with >= as playback may
        // have moved on.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 65000, true);
        idle();
        assertTrue(audioService.getPosition() >= 65000);
        assertEquals("1:05", text(screen, R.id.time_current));
    }

    @Test
    public void shuffleAndRepeatChosenInTheMenuStayWhenTheScreenOpensAgain() {
        Audioplayer_1587576715_3af3af6850 screen = openScreen(Audioplayer_1587576715_3af3af6850.class);
        shadowOf(screen).clickMenuItem(R.id.shuffle_mode_on);
        shadowOf(screen).clickMenuItem(R.id.repeat_mode_all);
        // The screen is fully destroyed, so the reopened one must read both choices back from what
        // was stored.
        controller.pause().stop().destroy();

        // The menu is built as the system would build it, since a test never shows the options
        // menu.
        Menu menu = optionsMenu(openScreen(Audioplayer_1587576715_3af3af6850.class));
        assertTrue(menu.findItem(R.id.shuffle_mode_on).isChecked());
        assertTrue(menu.findItem(R.id.repeat_mode_all).isChecked());
        // controller.get() is now the reopened screen, not the first one.
        row(controller.get(), 0).performClick();
        runServices();
        assertEquals(Playlist.ShuffleMode.SHUFFLE, audioService.getShuffleMode());
        assertEquals(Playlist.RepeatMode.ALL_TRACKS, audioService.getRepeatMode());
    }

    /** The options menu as the system builds it before showing it. */
    private static Menu optionsMenu(Audioplayer_1587576715_3af3af6850 screen) {
        // PopupMenu is used only to get an empty Menu to fill; the anchor view makes no difference
        // here.
        Menu menu = new PopupMenu(screen, screen.findViewById(R.id.play)).getMenu();
        screen.onCreateOptionsMenu(menu);
        screen.onPrepareOptionsMenu(menu);
        return menu;
    }

    /** Long-presses a row and picks the entry with the given title from its context menu. */
    private void contextMenu(Audioplayer_1587576715_3af3af6850 screen, int position, String title) {
        // ContextMenuBuilder collects the row's entries as a long press would; the entry is chosen
        // by its shown title, and a missing title fails the test.
        ContextMenuBuilder menu = new ContextMenuBuilder(screen);
        row(screen, position).createContextMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            if (title.equals(menu.getItem(i).getTitle().toString())) {
                screen.onContextItemSelected(menu.getItem(i));
                // Lets work started by the entry finish before the caller checks its result.
                runServices();
                return;
            }
        }
        throw new AssertionError("no entry " + title);
    }

    private static String dialogText(int id) {
        // Reads from the dialog shown most recently, so it follows the last contextMenu call.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    /** Serves the given page at every path of a server on 127.0.0.1 and gives its base URL. */
    private String serve(byte[] body) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The "/" context matches every path, so "/stream" and "/song.wav" both get the same body
        // and both count as requests.
        server.createContext("/", exchange -> {
            requests++;
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    /** Before the screen opens, the service holds a playlist of this screen with the given tracks. */
    private void serviceHolds(String[] uris, String[] types) {
        // The playlist carries this screen's class name and asset folder and two tracks titled
        // "Radio" and "Song", with the given types.
        audioService.setPlaylist(new Playlist.PlaylistExpander(Audioplayer_1587576715_3af3af6850.class.getName(),
                "Audioplayer_1587576715_3af3af6850/playlist_16")
                .addTracks(uris, new String[]{"Radio", "Song"}, new String[]{"live", "file"}, types).build());
    }

    @Test
    public void trackInfoShowsAnAssetsTagsAndALiveStreamsStatus() throws IOException {
        // Registers an artist and a year under the data source "asset"; row 0's dialog then shows
        // them, and the album, which has no tag, is hidden.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource("asset"),
                MediaMetadataRetriever.METADATA_KEY_ARTIST, "The Band");
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource("asset"),
                MediaMetadataRetriever.METADATA_KEY_YEAR, "1999");
        Audioplayer_1587576715_3af3af6850 screen = openScreen(Audioplayer_1587576715_3af3af6850.class);
        contextMenu(screen, 0, "Track info");
        assertEquals("Tone 1", dialogText(R.id.title_text));
        assertEquals("The Band", dialogText(R.id.artist_text));
        assertEquals("1999", dialogText(R.id.year_text));
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.album_text).getVisibility());
        controller.pause().stop().destroy();

        // The status line holds, in StreamMetadata's order, 7 listeners, status 1, peak 12, max
        // 100, 5 unique, 128 bitrate and the title "Some Song, Live", whose comma must stay in the
        // title.
        String base = serve("<html><body>7,1,12,100,5,128,Some Song, Live</body></html>".getBytes("UTF-8"));
        serviceHolds(new String[]{base + "/stream", base + "/song.wav"}, new String[]{"LIVE_STREAM", "URL"});
        screen = openScreen(Audioplayer_1587576715_3af3af6850.class);
        contextMenu(screen, 0, "Track info");
        assertEquals("Radio\n\nSome Song, Live", dialogText(R.id.title_text));
        // Status 1 gives "Stream is online"; the other lines show the numbers from the status line
        // above.
        assertEquals("Stream is online\nListeners: 7 (5 unique)\nPeak listeners: 12\nMax listeners: 100\n"
                + "Bitrate: 128 kbps", dialogText(R.id.shoutcast_text));
    }

    @Test
    public void aStreamWithoutStatusLineShowsNoStatusAndIsNotAskedAgain() throws IOException {
        // A page with no comma-separated status line: the dialog shows only the title and hides
        // the status text.
        String base = serve("<html>not a status page</html>".getBytes("UTF-8"));
        serviceHolds(new String[]{base + "/stream", base + "/song.wav"}, new String[]{"LIVE_STREAM", "URL"});
        Audioplayer_1587576715_3af3af6850 screen = openScreen(Audioplayer_1587576715_3af3af6850.class);
        contextMenu(screen, 0, "Track info");
        assertEquals("Radio", dialogText(R.id.title_text));
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.shoutcast_text).getVisibility());
        contextMenu(screen, 0, "Track info");
        // The second dialog makes no new request: the server saw one request in all.
        assertEquals(1, requests);
    }

    @Test
    public void shareSendsTheListeningToText() {
        Audioplayer_1587576715_3af3af6850 screen = openScreen(Audioplayer_1587576715_3af3af6850.class);
        // Row 2 is "Tone 3"; the share text names the row that was pressed, and the menu's share
        // names the playing track.
        contextMenu(screen, 2, "Share");
        assertEquals("Listening to Tone 3",
                shadowOf(screen).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
        row(screen, 1).performClick();
        runServices();
        shadowOf(screen).clickMenuItem(R.id.share);
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Listening to Tone 2", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void setAsRingtoneMakesTheTrackTheDefaultRingtone() throws IOException {
        // Write permission and mounted storage are set before the copy is made.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Audioplayer_1587576715_3af3af6850 screen = openScreen(Audioplayer_1587576715_3af3af6850.class);
        contextMenu(screen, 1, "Set as ringtone");
        Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE);
        Cursor cursor = app.getContentResolver().query(ringtone, null, null, null, null);
        assertTrue(cursor.moveToFirst());
        // The copy keeps the asset's file name and is flagged as a ringtone.
        assertEquals("tone2.wav", cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME)));
        assertEquals(1, cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.IS_RINGTONE)));
        cursor.close();
        // The ringtone's bytes must equal the asset's bytes.
        assertArrayEquals(bytes(app.getAssets().open("Audioplayer_1587576715_3af3af6850/playlist_16/tone2.wav")),
                bytes(app.getContentResolver().openInputStream(ringtone)));

        controller.pause().stop().destroy(); // a copy that fails leaves the setting and no empty sound
        serviceHolds(new String[]{"http://127.0.0.1:1/stream", "http://127.0.0.1:1/song.wav"}, new String[]{"LIVE_STREAM", "URL"});
        contextMenu(openScreen(Audioplayer_1587576715_3af3af6850.class), 1, "Set as ringtone");
        // The failed copy leaves the earlier ringtone in place and adds no second media row: the
        // count stays at 1.
        assertEquals(ringtone, RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
        assertEquals(1, app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, null).getCount());
    }

    @Test
    public void downloadStoresTheTrackAndDeleteRemovesIt() throws IOException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The song is 4 bytes; the stream track on port 1 is never fetched here.
        String song = serve(new byte[]{1, 2, 3, 4}) + "/song.wav";
        serviceHolds(new String[]{"http://127.0.0.1:1/stream", song}, new String[]{"LIVE_STREAM", "URL"});
        Audioplayer_1587576715_3af3af6850 screen = openScreen(Audioplayer_1587576715_3af3af6850.class);
        contextMenu(screen, 1, "Download");
        File file = new File(cacheService.getPath(song));
        assertEquals(4, file.length());
        controller.pause().stop().destroy();
        screen = openScreen(Audioplayer_1587576715_3af3af6850.class);
        // After reopening, row 1 shows the DOWNLOADED state from the cache.
        assertEquals("DOWNLOADED", text(row(screen, 1), R.id.row_state));
        List<DataSource> played = new ArrayList<>();
        // Records each data source the player opens, still reporting 125000 ms.
        ShadowMediaPlayer.setMediaInfoProvider(source -> { played.add(source); return new ShadowMediaPlayer.MediaInfo(125000, 0); });
        row(screen, 1).performClick();
        runServices();
        // The downloaded track plays from the local file, not from its URL.
        assertEquals(DataSource.toDataSource(file.getAbsolutePath()), played.get(0));

        contextMenu(screen, 1, "Delete download");
        assertFalse(file.exists());
        assertFalse(cacheService.isCached(song));
    }

    @Test
    public void refreshExpandsThePlaylistAgain() {
        Audioplayer_1587576715_3af3af6850 screen = openScreen(Audioplayer_1587576715_3af3af6850.class);
        // Kept so the check below can show that refresh built new items, not the same objects.
        AudioItem before = ((PlaylistAdapter) ((RecyclerView) screen.findViewById(R.id.recycler)).getAdapter()).getItem(0);
        shadowOf(screen).clickMenuItem(R.id.refresh);
        runServices();
        PlaylistAdapter adapter = (PlaylistAdapter) ((RecyclerView) screen.findViewById(R.id.recycler)).getAdapter();
        assertEquals(3, adapter.getItemCount());
        assertNotSame(before, adapter.getItem(0));
        assertEquals(PlaylistStatus.SAVED, Audioplayer_1587576715_3af3af6850_PlaylistManager.readStatus(screen));
    }

    @Test
    public void upReturnsToTheHomeScreen() {
        Audioplayer_1587576715_3af3af6850 screen = openScreen(Audioplayer_1587576715_3af3af6850.class);
        // android.R.id.home is the Up entry of the action bar; choosing it starts the home screen
        // and finishes this one.
        shadowOf(screen).clickMenuItem(android.R.id.home);
        assertEquals(HomeActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    private static byte[] bytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Reads until read() returns -1, then closes the stream.
        for (int count = in.read(buffer); count != -1; count = in.read(buffer)) {
            out.write(buffer, 0, count);
        }
        in.close();
        return out.toByteArray();
    }
}
