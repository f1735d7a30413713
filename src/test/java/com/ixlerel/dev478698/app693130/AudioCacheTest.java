/*
 * Runs the audio cache end to end: each test starts the cache service with its own action intents,
 * then runs by hand on the test thread the downloader, saver, loader or updater service that it
 * asked for, and checks the local broadcasts, the files on disk and the states the service holds.
 * A local HTTP server on a free port serves a whole track, an HTML page, a 404 and a slow stream
 * that stops after its first mebibyte until the test lets it go on. setUp gives each test a fresh
 * broadcast manager and a receiver that records every matching broadcast in order. Broadcasts and
 * task results come through the main looper, so each step drains it with idle().
 */
package com.ixlerel.dev478698.app693130;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The audio cache driven through its services' own intents, against a local HTTP server.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheTest {

    /**
     * Prefix of every action and extra name used here, e.g. P + "extra.FROM_URI".
     */
    private static final String P = "com.ixlerel.dev478698.app693130.";
    private static final int MB = 1024 * 1024;
    /**
     * Filled in setUp with (byte) i, so the values run through all 256 byte values and repeat; a
     * cut, shifted or padded copy fails assertArrayEquals.
     */
    private static final byte[] TRACK = new byte[100000];

    /**
     * Each recorded broadcast, oldest first; only load() clears it, so received() searches
     * everything since setUp or the last load.
     */
    private final List<Intent> broadcasts = new ArrayList<>();
    /**
     * The /slow.mp3 handler counts this down once its first 1 MiB is flushed, so the cancel test
     * knows the download is under way.
     */
    private final CountDownLatch firstPartSent = new CountDownLatch(1);
    /**
     * The handler waits up to 10 s on this before writing the rest; the cancel test and tearDown
     * both count it down so the handler thread is released.
     */
    private final CountDownLatch sendTheRest = new CountDownLatch(1);
    private Application app;
    private HttpServer server;
    private ServiceController<AudioCacheService> cacheController;
    private AudioCacheService cacheService;
    /**
     * send() pre-increments it, so the start ids given to the cache service run 1, 2, 3 and so on
     * within a test.
     */
    private int startId;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            broadcasts.add(intent);
        }
    };

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The phone's storage is mounted; downloads and deletes need it (CacheSettings).
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // FileDeleter's background work runs at once; its result still comes through the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // LocalBroadcastManager is a process-wide singleton: start each test with a fresh one.
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        // mInstance is the static field behind getInstance; setting it to null makes the next
        // getInstance build a new manager, so receivers from an earlier test see nothing of this
        // one.
        instance.setAccessible(true);
        instance.set(null, null);

        for (int i = 0; i < TRACK.length; i++) {
            TRACK[i] = (byte) i;
        }
        // Port 0 lets the system pick a free port, which url() reads back; a backlog of 0 takes
        // the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/track.mp3", exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
            exchange.sendResponseHeaders(200, TRACK.length);
            exchange.getResponseBody().write(TRACK);
            exchange.close();
        });
        server.createContext("/page.mp3", exchange -> {
            // Status 200 with a text/html type; the error test expects the ERROR message to
            // contain "text/html".
            byte[] page = "<html><body>Not here</body></html>".getBytes("UTF-8");
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        server.createContext("/missing.mp3", exchange -> {
            // A length of -1 tells HttpServer to send no body.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        // Sends 1 MiB of 4, then waits for the test before sending the rest.
        server.createContext("/slow.mp3", exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
            // Declares 4 MiB but writes 1 MiB, waits, then 3 MiB; if the downloader stops reading,
            // the later write throws and the catch below ends the exchange quietly.
            exchange.sendResponseHeaders(200, 4 * MB);
            OutputStream body = exchange.getResponseBody();
            try {
                body.write(new byte[MB]);
                body.flush();
                firstPartSent.countDown();
                sendTheRest.await(10, TimeUnit.SECONDS);
                body.write(new byte[3 * MB]);
            } catch (IOException | InterruptedException e) {
                // the downloader stopped reading
            } finally {
                exchange.close();
            }
        });
        server.start();

        IntentFilter filter = new IntentFilter();
        // Each AudioCache broadcast the tests look for, plus the loader's LOADED and the updater's
        // SAVED.
        for (String action : new String[] {"STATUS_CHANGE", "DOWNLOADED", "ALREADY_IN_CACHE", "DELETED", "ERROR", "SAVED"}) {
            filter.addAction(P + "AudioCache.broadcast." + action);
        }
        filter.addAction(P + "AudioCacheLoader.broadcast.LOADED");
        filter.addAction(P + "AudioCacheUpdater.broadcast.SAVED");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, filter);

        // create() runs only onCreate; every command reaches the service later through send().
        cacheController = Robolectric.buildService(AudioCacheService.class).create();
        cacheService = cacheController.get();
    }

    @After
    public void tearDown() {
        cacheController.destroy();
        LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);
        // Frees a /slow.mp3 handler still waiting on the latch before the server is stopped.
        sendTheRest.countDown();
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private void send(Intent intent) {
        // Passes the intent with no flags and a fresh start id, then idles so the broadcasts it
        // posts are recorded before the test looks.
        cacheController.withIntent(intent).startCommand(0, ++startId);
        idle();
    }

    private Intent cacheAction(String action, String uri) {
        // Explicit intent with a null data URI; the track URL travels in the FROM_URI extra.
        return new Intent(P + "AudioCache.action." + action, null, app, AudioCacheService.class)
            .putExtra(P + "extra.FROM_URI", uri);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next service the app started, which must be of the given class. */
    private Intent nextStarted(Class<?> serviceClass) {
        // getNextStartedService removes the intent from the recorded queue, so each call takes one
        // start, and null means nothing more was started.
        Intent intent = shadowOf(app).getNextStartedService();
        assertNotNull(intent);
        assertEquals(serviceClass.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Sends DOWNLOAD to the cache service and runs the download it starts; returns that request. */
    private Intent download(String uri) {
        send(cacheAction("DOWNLOAD", uri));
        Intent request = nextStarted(FileDownloader.class);
        // The downloader is not run by the framework: it is built with the request and
        // onHandleIntent is called directly, so the whole download finishes before idle() delivers
        // its broadcasts.
        Robolectric.buildIntentService(FileDownloader.class, request).create().get().onHandleIntent(request);
        idle();
        return request;
    }

    /** The last broadcast with this action, for this uri when one is given. */
    private Intent received(String action, String uri) {
        Intent found = null;
        for (Intent intent : broadcasts) {
            // A match on either FROM_URI or FILE counts; with uri null any broadcast with the
            // action matches, and the loop keeps the last match, so a repeated action gives the
            // newest one.
            if (intent.getAction().equals(action) && (uri == null
                    || uri.equals(intent.getStringExtra(P + "extra.FROM_URI")) || uri.equals(intent.getStringExtra(P + "extra.FILE")))) {
                found = intent;
            }
        }
        return found;
    }

    @Test
    public void downloadStoresTheTrackAndASecondDownloadFindsItInTheCache() throws Exception {
        String uri = url("/track.mp3");
        download(uri);

        Intent downloaded = received(P + "AudioCache.broadcast.DOWNLOADED", uri);
        assertNotNull(downloaded);
        File file = new File(downloaded.getStringExtra(P + "extra.TO_PATH"));
        assertArrayEquals(TRACK, Files.readAllBytes(file.toPath()));
        assertEquals(CacheItem.CacheState.DOWNLOADED, cacheService.getItem(uri).state);
        assertTrue(cacheService.isCached(uri));

        // The second DOWNLOAD must be answered from the cache: ALREADY_IN_CACHE with the same
        // TO_PATH, and no FileDownloader started, so the queue checked below is empty.
        send(cacheAction("DOWNLOAD", uri));
        Intent again = received(P + "AudioCache.broadcast.ALREADY_IN_CACHE", uri);
        assertNotNull(again);
        assertEquals(file.getPath(), again.getStringExtra(P + "extra.TO_PATH"));
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void htmlPageOrNotFoundEndsInErrorAndNoFile() {
        // Each case is a path and a piece the ERROR message must contain.
        String[][] cases = {{"/page.mp3", "text/html"}, {"/missing.mp3", "404"}};
        for (String[] c : cases) {
            String uri = url(c[0]);
            Intent request = download(uri);

            Intent error = received(P + "AudioCache.broadcast.ERROR", uri);
            assertNotNull(c[0], error);
            assertTrue(error.getStringExtra(P + "extra.ERROR_MESSAGE"), error.getStringExtra(P + "extra.ERROR_MESSAGE").contains(c[1]));
            assertNull(received(P + "AudioCache.broadcast.DOWNLOADED", uri));
            assertEquals(CacheItem.CacheState.ERROR, cacheService.getItem(uri).state);
            // Neither the final file nor its ".part" file may be left behind.
            String toPath = request.getStringExtra(P + "extra.TO_PATH");
            assertFalse(new File(toPath).exists());
            assertFalse(new File(toPath + ".part").exists());
        }
    }

    @Test
    public void cancellingARunningDownloadEndsInCancelled() throws Exception {
        final String uri = url("/slow.mp3");
        send(cacheAction("DOWNLOAD", uri));
        final Intent request = nextStarted(FileDownloader.class);
        final FileDownloader downloader = Robolectric.buildIntentService(FileDownloader.class, request).create().get();
        // Runs on its own thread because the download blocks while the server waits, leaving the
        // test thread free to cancel.
        Thread worker = new Thread(() -> downloader.onHandleIntent(request));
        worker.start();
        // Waits for the first 1 MiB, so the cancel arrives in the middle of the download.
        assertTrue(firstPartSent.await(10, TimeUnit.SECONDS));

        cacheService.cancelDownload(uri);
        // cancelDownload starts FileDownloader again; that intent, start id 2, goes to the running
        // instance's onStartCommand, as a second start of a live service would.
        downloader.onStartCommand(nextStarted(FileDownloader.class), 0, 2);
        // Lets the server write again so the worker's read returns; the worker must then end
        // within 10 s.
        sendTheRest.countDown();
        worker.join(10000);
        assertFalse(worker.isAlive());
        idle();

        assertEquals(CacheItem.CacheState.CANCELLED, cacheService.getItem(uri).state);
        assertEquals("CANCELLED", received(P + "AudioCache.broadcast.STATUS_CHANGE", uri).getStringExtra(P + "extra.STATUS"));
        // No ERROR broadcast for any URI: a cancel is not reported as a failure.
        assertNull(received(P + "AudioCache.broadcast.ERROR", null));
        String toPath = request.getStringExtra(P + "extra.TO_PATH");
        assertFalse(new File(toPath).exists());
        assertFalse(new File(toPath + ".part").exists());
    }

    @Test
    public void deleteRemovesTheFile() {
        String uri = url("/track.mp3");
        download(uri);
        File file = new File(cacheService.getPath(uri));
        assertTrue(file.exists());

        send(cacheAction("DELETE", uri));

        Intent deleted = received(P + "AudioCache.broadcast.DELETED", uri);
        assertNotNull(deleted);
        assertEquals(file.getPath(), deleted.getStringExtra(P + "extra.TO_PATH"));
        assertFalse(file.exists());
        assertFalse(cacheService.isCached(uri));
    }

    /** Runs the loader on the file; returns the map it registered with the cache service. */
    private AudioCacheMap load(String fileName) {
        // Clears what is registered under the name, so the map returned below is the one the
        // loader just registered.
        AudioCacheService.putCacheMap(fileName, null);
        Intent request = new Intent(app, AudioCacheLoader.class).putExtra(P + "extra.FILENAME", fileName);
        Robolectric.buildIntentService(AudioCacheLoader.class, request).create().get().onHandleIntent(request);
        idle();
        assertNotNull(received(P + "AudioCacheLoader.broadcast.LOADED", null));
        // Later received() calls then see only what came after this load.
        broadcasts.clear();
        return AudioCacheService.getCacheMap(fileName);
    }

    @Test
    public void savedMapLoadsBackAndUpdaterMarksAnEntryDownloaded() {
        String fileName = "audio_cache.dat";
        String kept = url("/track.mp3");
        // Only marked QUEUED and never fetched; it has no port, so no request is made for it.
        String queued = "http://127.0.0.1/queued.mp3";
        download(kept);
        cacheService.setProgress(queued, 42, CacheItem.CacheState.QUEUED);

        send(new Intent(P + "AudioCache.action.SAVE_CACHE", null, app, AudioCacheService.class)
            .putExtra(P + "extra.FILENAME", fileName));
        // SAVE_CACHE makes the cache service start AudioCacheSaver, run here by hand like the
        // downloader.
        Intent saveRequest = nextStarted(AudioCacheSaver.class);
        Robolectric.buildIntentService(AudioCacheSaver.class, saveRequest).create().get().onHandleIntent(saveRequest);
        idle();
        assertNotNull(received(P + "AudioCache.broadcast.SAVED", null));

        AudioCacheMap loaded = load(fileName);
        // Both the downloaded and the queued entry must come back with the same state, persistent
        // flag, path and progress.
        for (String uri : new String[] {kept, queued}) {
            CacheItem expected = cacheService.getItem(uri);
            CacheItem item = loaded.getItem(uri);
            assertEquals(expected.state, item.state);
            assertEquals(expected.persistent, item.persistent);
            assertEquals(expected.path, item.path);
            assertEquals(expected.progress, item.progress);
        }

        // The updater changes the saved file itself: it marks the queued entry downloaded at the
        // given path, and the reload checks that change and that the kept entry stayed as it was.
        Intent update = new Intent(P + "AudioCacheUpdater.action.SET_DOWNLOADED", null, app, AudioCacheUpdater.class)
            .putExtra(P + "extra.AUDIO_CACHE_FILENAME", fileName)
            .putExtra(P + "extra.KEY", queued)
            .putExtra(P + "extra.PATH", "/sdcard/queued.mp3");
        Robolectric.buildIntentService(AudioCacheUpdater.class, update).create().get().onHandleIntent(update);
        idle();
        assertNotNull(received(P + "AudioCacheUpdater.broadcast.SAVED", null));

        AudioCacheMap updated = load(fileName);
        assertEquals(CacheItem.CacheState.DOWNLOADED, updated.getState(queued));
        assertTrue(updated.isCached(queued));
        assertEquals("/sdcard/queued.mp3", updated.getPath(queued));
        assertEquals(cacheService.getPath(kept), updated.getPath(kept));
        assertTrue(updated.isCached(kept));
    }

    /** A track marked before any cache file was chosen is still in the working map once the first file is. */
    @Test
    public void theFirstCacheFileKeepsWhatWasMarkedBeforeIt() {
        String early = "http://127.0.0.1/early.mp3";
        // Marked while no cache file has been chosen; switchFile must carry it into the working
        // map, not drop it.
        cacheService.setProgress(early, 42, CacheItem.CacheState.QUEUED);
        cacheService.switchFile("first_cache.dat");
        assertEquals(CacheItem.CacheState.QUEUED, cacheService.getItem(early).state);
    }
}
