/*
 * Robolectric tests of the playback core: the playlist manager service (expand, save, age-limited
 * load, cancel), the expansion of remote .m3u and .pls lists, and `AudioService` (play, pause,
 * stop, repeat, shuffle, waiting for another playlist, errors). `setUp` registers one local
 * receiver that records every manager and service broadcast into `broadcasts`, and makes every
 * `ShadowMediaPlayer` source last 1000 ms. Services are built with Robolectric and driven by
 * calling `onHandleIntent` or `onStartCommand` directly, then idling the main looper so posted
 * broadcasts and player callbacks run before the assertions. Remote lists come from a JDK
 * `HttpServer` on loopback that `serve` starts lazily and `tearDown` stops. The manager's current
 * playlist is read and set through static methods, so it carries over between the separate manager
 * instances one test builds.
 */
package com.ixlerel.dev478698.app693130;

import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlaybackCoreTest {
    /**
     * Manager actions are this prefix plus "action.X"; its broadcasts are this prefix plus
     * "broadcast.X".
     */
    private static final String PM_PREFIX = "com.ixlerel.dev478698.app693130.Audioplayer_1587576715_3af3af6850.PlaylistManager.";
    /**
     * Prefix of every manager extra key, e.g. `PM_EXTRA` + "FILENAME".
     */
    private static final String PM_EXTRA = "com.ixlerel.dev478698.app693130.PlaylistManager.extra.";
    /**
     * Name of the file the manager saves to and loads from; the test later deletes it from
     * `getFilesDir`.
     */
    private static final String FILENAME = "Audioplayer_1587576715_3af3af6850_playlist.json";

    private Application context;
    /**
     * Every broadcast the receiver got, in arrival order; JUnit builds a new test instance per
     * test, so the list starts empty each time.
     */
    private final List<Intent> broadcasts = new ArrayList<Intent>();
    /**
     * Created by the first `serve` call of a test and stopped in `tearDown`; null when a test
     * serves nothing.
     */
    private HttpServer server;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                broadcasts.add(intent);
            }
        };
        IntentFilter filter = new IntentFilter();
        // Five manager broadcasts, plus the two service-level actions below, are all the receiver
        // sees.
        for (String action : new String[]{"PLAYLIST_LOADED", "PLAYLIST_NOT_LOADED", "PLAYLIST_EXPANDED", "PLAYLIST_SAVED", "ERROR"}) {
            filter.addAction(PM_PREFIX + "broadcast." + action);
        }
        filter.addAction("com.ixlerel.dev478698.app693130.broadcast.STATE_CHANGED");
        filter.addAction("com.ixlerel.dev478698.app693130.broadcast.ERROR");
        // A filter without categories rejects intents that carry one, so this lets broadcasts
        // tagged `CATEGORY_DEFAULT` still match.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
        // Every data source reports a 1000 ms duration and a 0 ms preparation delay, so preparing
        // finishes on the next idle; the 1000 ms duration and the 1100 ms waits below depend on
        // this.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                return new ShadowMediaPlayer.MediaInfo(1000, 0);
            }
        });
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop(0);
        }
    }

    // ---- PlaylistManager ----

    private Audioplayer_1587576715_3af3af6850_PlaylistManager manager() {
        // Each call builds and creates a fresh manager; state that must survive between calls
        // lives in the class's static playlist and in what `readStatus` reads.
        return Robolectric.buildIntentService(Audioplayer_1587576715_3af3af6850_PlaylistManager.class).create().get();
    }

    private Intent managerIntent(String action) {
        return new Intent(PM_PREFIX + "action." + action, null, context, Audioplayer_1587576715_3af3af6850_PlaylistManager.class);
    }

    private Intent load(long maxAge) {
        Intent intent = managerIntent("LOAD");
        intent.putExtra(PM_EXTRA + "FILENAME", FILENAME);
        intent.putExtra(PM_EXTRA + "MAX_AGE_MILLISECS", maxAge);
        return intent;
    }

    /**
     * Runs the work on the test thread instead of a worker, then idles the main looper so the
     * local broadcasts the work posted are delivered to the receiver.
     */
    private void handle(Audioplayer_1587576715_3af3af6850_PlaylistManager manager, Intent intent) {
        manager.onHandleIntent(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String lastAction() {
        String action = broadcasts.get(broadcasts.size() - 1).getAction();
        // Keeps only the text after the last dot, e.g. PM_PREFIX + "broadcast.PLAYLIST_SAVED"
        // gives "PLAYLIST_SAVED"; both error actions reduce to "ERROR".
        return action.substring(action.lastIndexOf('.') + 1);
    }

    @Test
    public void managerExpandsSavesAndLoadsBack() throws Exception {
        Playlist.PlaylistExpander seed = new Playlist.PlaylistExpander("Owner", "Audioplayer_1587576715_3af3af6850/playlist_16");
        seed.description = "Tones";
        // Seeds the header (owner, folder, description) that expansion must carry into the new
        // playlist.
        Audioplayer_1587576715_3af3af6850_PlaylistManager.setCurrentPlaylist(seed.build());

        Intent expand = managerIntent("EXPAND");
        expand.putExtra(PM_EXTRA + "FILES_RES_ID", R.array.Audioplayer_1587576715_3af3af6850_track_files);
        expand.putExtra(PM_EXTRA + "TITLES_RES_ID", R.array.Audioplayer_1587576715_3af3af6850_track_titles);
        expand.putExtra(PM_EXTRA + "DESCRIPTIONS_RES_ID", R.array.Audioplayer_1587576715_3af3af6850_track_descriptions);
        expand.putExtra(PM_EXTRA + "TRACK_TYPES_RES_ID", R.array.Audioplayer_1587576715_3af3af6850_track_types);
        expand.putExtra(PM_EXTRA + "FILENAME", FILENAME);
        expand.putExtra(PM_EXTRA + "SAVE_AFTER_EXPANDING", true);
        // With `SAVE_AFTER_EXPANDING` set, one intent both expands the three resource arrays and
        // writes `FILENAME`, so the final status is SAVED, not merely expanded.
        handle(manager(), expand);

        assertEquals(PlaylistStatus.SAVED, Audioplayer_1587576715_3af3af6850_PlaylistManager.readStatus(context));
        assertEquals("PLAYLIST_SAVED", lastAction());
        Playlist expanded = Audioplayer_1587576715_3af3af6850_PlaylistManager.getCurrentPlaylist();
        assertEquals(3, expanded.size());
        assertEquals("Tone 2", expanded.getItem(1).title);
        assertTrue(expanded.getItem(1).isAsset());
        // The header comes from the playlist it replaces.
        assertEquals("Tones", expanded.description);
        assertEquals("Audioplayer_1587576715_3af3af6850/playlist_16", expanded.folder);

        // Clearing the static playlist makes the following load prove it restored everything from
        // the file.
        Audioplayer_1587576715_3af3af6850_PlaylistManager.setCurrentPlaylist(null);
        // The file was written moments ago, well under the 60000 ms limit, so the load reports
        // FRESH.
        handle(manager(), load(60000));
        assertEquals(PlaylistStatus.FRESH, Audioplayer_1587576715_3af3af6850_PlaylistManager.readStatus(context));
        assertEquals("PLAYLIST_LOADED", lastAction());
        Playlist loaded = Audioplayer_1587576715_3af3af6850_PlaylistManager.getCurrentPlaylist();
        assertTrue(loaded.isSameAs(expanded));
        // An asset track's uri is its plain file name from the resource array.
        assertEquals("tone3.wav", loaded.getUri(2));
        assertEquals("Tones", loaded.description);

        Thread.sleep(20);
        // After sleeping 20 ms, the save is older than the 10 ms limit, so the load is refused as
        // STALE and broadcasts `PLAYLIST_NOT_LOADED`.
        handle(manager(), load(10));
        assertEquals(PlaylistStatus.STALE, Audioplayer_1587576715_3af3af6850_PlaylistManager.readStatus(context));
        assertEquals("PLAYLIST_NOT_LOADED", lastAction());

        assertTrue(new File(context.getFilesDir(), FILENAME).delete());
        // With the file gone, the status is NOT_FOUND and the broadcast carries the enum's name in
        // its STATUS extra.
        handle(manager(), load(0));
        assertEquals(PlaylistStatus.NOT_FOUND, Audioplayer_1587576715_3af3af6850_PlaylistManager.readStatus(context));
        assertEquals("NOT_FOUND", broadcasts.get(broadcasts.size() - 1).getStringExtra(PM_EXTRA + "STATUS"));
    }

    @Test
    public void managerReportsACancelledLoad() {
        Audioplayer_1587576715_3af3af6850_PlaylistManager manager = manager();
        // CANCEL goes through `onStartCommand`, the path the system uses, before the load is
        // handled; that load then ends as CANCELLED_LOADING.
        manager.onStartCommand(managerIntent("CANCEL"), 0, 1);
        handle(manager, load(0));
        assertEquals(PlaylistStatus.CANCELLED_LOADING, Audioplayer_1587576715_3af3af6850_PlaylistManager.readStatus(context));
        // `lastAction` gives "ERROR" for either error action, so this accepts the manager's or the
        // service's error broadcast.
        assertEquals("ERROR", lastAction());
    }

    // ---- PlaylistExpander: remote playlists ----

    private String serve(final String path, final String body) throws IOException {
        if (server == null) {
            // Port 0 lets the system choose a free port; the real one is read back when building
            // the URL.
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.start();
        }
        // `createContext` throws if the path already has a context, so each path can be served
        // only once per test.
        server.createContext(path, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] bytes = body.getBytes("UTF-8");
                // The exact byte length is sent as Content-Length before the body is written and
                // closed.
                exchange.sendResponseHeaders(200, bytes.length);
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                out.close();
            }
        });
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Test
    public void expanderPutsTheTracksOfRemotePlaylistsInTheirPlace() throws Exception {
        // This list yields two tracks: "Song A" from its #EXTINF line, and "b.mp3" with no title;
        // the blank line adds none.
        String m3u = serve("/list.m3u", "#EXTM3U\n#EXTINF:120,Song A\nhttp://127.0.0.1/a.mp3\n\nb.mp3\n");
        String pls = serve("/radio.pls", "[playlist]\nFile1=http://127.0.0.1/live\nTitle1=Radio\nNumberOfEntries=1\n");
        Playlist playlist = new Playlist.PlaylistExpander("Owner", "folder").addTracks(
                new String[]{"tone1.wav", m3u, pls},
                new String[]{"Tone 1", "Songs", "Station"},
                new String[]{"", "from m3u", "from pls"},
                new String[]{"ASSET", "URL", "LIVE_STREAM"}).build();

        // One asset, two tracks from the .m3u, and one from the .pls: each remote list is replaced
        // in place by its entries.
        assertEquals(4, playlist.size());
        assertEquals("tone1.wav", playlist.getUri(0));
        assertEquals("Song A", playlist.getItem(1).title);
        // Expanded tracks keep the description of the row that named their list.
        assertEquals("from m3u", playlist.getItem(1).description);
        assertTrue(playlist.getItem(1).isCacheable());
        // An entry without #EXTINF is named by its uri, resolved against the list's URL.
        assertEquals(m3u.replace("list.m3u", "b.mp3"), playlist.getUri(2));
        assertEquals("Radio", playlist.getItem(3).title);
        assertTrue(playlist.getItem(3).type.isLive());

        // No context exists for /gone.m3u, so the server answers 404 and `build` returns null
        // instead of a partial playlist.
        Playlist.PlaylistExpander missing = new Playlist.PlaylistExpander("Owner", "folder").addTracks(
                new String[]{m3u.replace("list.m3u", "gone.m3u")}, new String[]{"x"}, new String[]{""}, new String[]{"URL"});
        assertNull(missing.build());

        Playlist.PlaylistExpander cancelled = new Playlist.PlaylistExpander("Owner", "folder").addTracks(
                new String[]{m3u}, new String[]{"x"}, new String[]{""}, new String[]{"URL"});
        // Cancelling before `build` makes it return null and leaves the expander marked as
        // cancelled.
        cancelled.cancel();
        assertNull(cancelled.build());
        assertTrue(cancelled.isCancelled());
    }

    @Test
    public void isExpandableOnlyWithARemotePlaylist() {
        // None of the app's own track rows is a remote playlist, so there is nothing to expand.
        assertFalse(Playlist.isExpandable(context, R.array.Audioplayer_1587576715_3af3af6850_track_types,
                R.array.Audioplayer_1587576715_3af3af6850_track_files));
        // The extension check ignores case and the query string; an ASSET row is never treated as
        // remote, even when it ends in .m3u.
        assertTrue(Playlist.isRemotePlaylist(AudioItem.TrackType.LIVE_STREAM, "http://h/radio.PLS?x=1"));
        assertFalse(Playlist.isRemotePlaylist(AudioItem.TrackType.ASSET, "list.m3u"));
    }

    // ---- AudioService ----

    private AudioService service;

    /**
     * Three streamed URL tracks; the id given here is what a play intent's PLAYLIST_ID extra is
     * compared with in `serviceWaitsForAnotherScreensPlaylistToLoad`.
     */
    private Playlist urlPlaylist(String id) {
        return new Playlist.PlaylistExpander(id, "folder").addTracks(
                new String[]{"http://127.0.0.1/1.mp3", "http://127.0.0.1/2.mp3", "http://127.0.0.1/3.mp3"},
                new String[]{"One", "Two", "Three"}, new String[]{"", "", ""},
                new String[]{"URL", "URL", "URL"}).build();
    }

    /**
     * A negative index leaves out the TRACK_INDEX extra, as pause, stop, next and previous use;
     * idling afterwards lets preparation finish and state broadcasts arrive.
     */
    private void send(String action, int index) {
        Intent intent = new Intent(action, null, context, AudioService.class);
        if (index >= 0) {
            intent.putExtra("com.ixlerel.dev478698.app693130.extra.TRACK_INDEX", index);
        }
        service.onStartCommand(intent, 0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Keeps only `STATE_CHANGED` broadcasts and reads their STATE extra, in the order they were
     * sent.
     */
    private List<String> states() {
        List<String> states = new ArrayList<String>();
        for (Intent intent : broadcasts) {
            if (intent.getAction().endsWith("STATE_CHANGED")) {
                states.add(intent.getStringExtra("com.ixlerel.dev478698.app693130.extra.STATE"));
            }
        }
        return states;
    }

    @Test
    public void servicePlaysPausesAndBroadcastsItsState() {
        service = Robolectric.buildService(AudioService.class).create().get();
        service.setPlaylist(urlPlaylist("Owner"));
        send(service.getPlayAction(), 1);
        assertTrue(service.isPlaying());
        // A URL track counts as streaming; its duration is the 1000 ms set up in `setUp`.
        assertTrue(service.isStreaming());
        assertEquals("Two", service.getNowPlayingText());
        assertEquals(1000, service.getDuration());
        assertEquals(1, service.getPlaylist().getCurrentIndex());

        send(service.getPauseAction(), -1);
        assertTrue(service.isPaused());
        send(service.getPlayAction(), 1);
        assertTrue(service.isPlaying());
        send(service.getStopAction(), -1);
        assertTrue(service.isStopped());
        // Stopping resets the reported position to -1.
        assertEquals(-1, service.getPosition());
        // Preparing appears only before the first play; resuming from pause goes straight to
        // Playing.
        assertEquals(java.util.Arrays.asList("Preparing", "Playing", "Paused", "Playing", "Stopped"), states());
    }

    @Test
    public void serviceNextAndPreviousFollowTheRepeatMode() {
        service = Robolectric.buildService(AudioService.class).create().get();
        service.setPlaylist(urlPlaylist("Owner"));

        // OFF: previous stays on the first track, next past the last one stops.
        send(service.getPlayAction(), 0);
        // With repeat OFF, previous on the first track keeps index 0 instead of wrapping.
        send(service.getPreviousAction(), -1);
        assertEquals(0, service.getPlaylist().getCurrentIndex());
        send(service.getPlayAction(), 2);
        send(service.getNextAction(), -1);
        // Next from the last track (index 2) stops playback when repeat is OFF.
        assertTrue(service.isStopped());

        // ALL_TRACKS: both ends wrap around.
        service.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS);
        send(service.getPlayAction(), 2);
        // With ALL_TRACKS, next from index 2 wraps to 0, and previous from 0 wraps back to 2.
        send(service.getNextAction(), -1);
        assertEquals(0, service.getPlaylist().getCurrentIndex());
        send(service.getPreviousAction(), -1);
        assertEquals(2, service.getPlaylist().getCurrentIndex());
        assertTrue(service.isPlaying());

        // ONE_TRACK: a finished track plays again, next still moves on.
        service.setRepeatMode(Playlist.RepeatMode.ONE_TRACK);
        send(service.getPlayAction(), 1);
        // Waiting 1100 ms, past the 1000 ms duration, lets the track complete; ONE_TRACK then
        // restarts index 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(1, service.getPlaylist().getCurrentIndex());
        assertTrue(service.isPlaying());
        // A manual next ignores ONE_TRACK and moves on to index 2.
        send(service.getNextAction(), -1);
        assertEquals(2, service.getPlaylist().getCurrentIndex());

        // OFF: the last track ends the list.
        service.setRepeatMode(Playlist.RepeatMode.OFF);
        // The mode is changed while track 2 is already playing; its completion 1100 ms later
        // follows OFF, so the list ends and the index becomes -1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertTrue(service.isStopped());
        assertEquals(-1, service.getPlaylist().getCurrentIndex());
    }

    @Test
    public void shufflePlaysEveryTrackOnceThenEnds() {
        Playlist playlist = urlPlaylist("Owner");
        playlist.shuffleMode = Playlist.ShuffleMode.SHUFFLE;
        // The tracks' order is random, so the loop collects a set and checks only that three
        // distinct, valid indices came up.
        playlist.shuffle();
        java.util.Set<Integer> played = new java.util.HashSet<Integer>();
        for (int i = 0; i < 3; i++) {
            playlist.advance(Playlist.AdvanceReason.MANUAL);
            played.add(playlist.getCurrentIndex());
        }
        assertEquals(3, played.size());
        assertFalse(played.contains(-1));
        // Once each track has played, even a manual advance ends the list at -1 instead of
        // starting a new round.
        playlist.advance(Playlist.AdvanceReason.MANUAL);
        assertEquals(-1, playlist.getCurrentIndex());
    }

    @Test
    public void serviceWaitsForAnotherScreensPlaylistToLoad() {
        service = Robolectric.buildService(AudioService.class).create().get();
        Intent loadIntent = managerIntent("LOAD");
        // Asks for track 2 of playlist "Other" while the service holds no such playlist, and
        // attaches the load to run for it.
        Intent play = new Intent(service.getPlayAction(), null, context, AudioService.class);
        play.putExtra("com.ixlerel.dev478698.app693130.extra.TRACK_INDEX", 2);
        play.putExtra("com.ixlerel.dev478698.app693130.extra.PLAYLIST_ID", "Other");
        play.putExtra("com.ixlerel.dev478698.app693130.extra.PLAYLIST_LOAD_INTENT",
                PendingIntent.getService(context, 0, loadIntent, PendingIntent.FLAG_IMMUTABLE));
        service.onStartCommand(play, 0, 1);
        // The service fired the attached PendingIntent, so the manager's LOAD shows up as a
        // started service, and playback waits in Stopped.
        assertEquals(loadIntent.getAction(), shadowOf(context).getNextStartedService().getAction());
        assertTrue(service.isStopped());

        // A playlist whose id matches the awaited one is handed over through the static callback;
        // the service then plays the remembered index 2, "Three".
        AudioService.onPlaylistLoaded(urlPlaylist("Other"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(service.isPlaying());
        assertEquals("Three", service.getCurrentItem().title);
    }

    @Test
    public void serviceReportsATrackItCannotPlay() {
        service = Robolectric.buildService(AudioService.class).create().get();
        Playlist playlist = new Playlist.PlaylistExpander("Owner", "folder").addTracks(
                new String[]{"missing.wav"}, new String[]{"Missing"}, new String[]{""}, new String[]{"ASSET"}).build();
        service.setPlaylist(playlist);
        send(service.getPlayAction(), 0);
        assertTrue(service.isStopped());
        // The failure leaves the service stopped, and the last broadcast carries "Unable to play "
        // followed by the track's title.
        assertEquals("Unable to play Missing",
                broadcasts.get(broadcasts.size() - 1).getStringExtra("com.ixlerel.dev478698.app693130.extra.ERROR_MESSAGE"));
    }
}
