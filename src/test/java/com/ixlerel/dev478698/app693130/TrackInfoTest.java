/*
 * Drives AudioLoader against a local HTTP server and the tag tasks against Robolectric's metadata
 * shadow. Each callback lands in one ordered events list so that the tests can compare exact
 * sequences. The status test checks one comma-separated line split into seven values. Another test
 * checks that failures report an error code followed by null. The tag tests check that title,
 * album, artist and year arrive in that order, or as four nulls for an untagged file.
 */
package com.ixlerel.dev478698.app693130;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.ParcelFileDescriptor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

/** The stream status fetch of AudioLoader and the tag tasks. */
@RunWith(RobolectricTestRunner.class)
public class TrackInfoTest {

    /**
     * Files made here are deleted after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private HttpServer server;
    /**
     * Written by the test thread and read by the server's handler thread, so volatile makes each
     * new page visible to the handler.
     */
    private volatile String page;
    /**
     * Holds metadata objects, "url code" strings and tag values in arrival order.
     */
    private final List<Object> events = new ArrayList<Object>();

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port, which streamUrl reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The tests pass a /stream URL yet expect this page, so the loader must request a path
        // under /7.html on the same host and port.
        server.createContext("/7.html", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // Reads page at request time, so each test sets it before calling load.
                byte[] body = page.getBytes("UTF-8");
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private void load(String url) throws Exception {
        AudioLoader loader = new AudioLoader(new AudioLoader.Listener() {
            @Override
            public void onMetadataLoaded(StreamMetadata metadata) {
                events.add(metadata);
            }

            @Override
            public void onError(String url, int code) {
                events.add(url + " " + code);
            }
        });
        // get blocks until the background work ends; idling the main looper then delivers what the
        // task posted, so events is complete before the checks.
        loader.execute(url);
        loader.get();
        ShadowLooper.idleMainLooper();
    }

    private String streamUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/stream";
    }

    @Test
    public void statusLineIsParsedIntoSevenValues() throws Exception {
        // The title itself contains commas, so only the first six fields can be taken as numbers.
        // "12,1,30,100,9,128" fills those, and "Band, The - Song, Part 2" stays whole as the
        // seventh.
        page = "<html><body>12,1,30,100,9,128,Band, The - Song, Part 2</body></html>";
        load(streamUrl());

        assertEquals(1, events.size());
        StreamMetadata m = (StreamMetadata) events.get(0);
        assertEquals(Arrays.asList(12, 1, 30, 100, 9, 128, "Band, The - Song, Part 2"),
                Arrays.<Object>asList(m.currentListeners, m.streamStatus, m.peakListeners, m.maxListeners,
                        m.uniqueListeners, m.bitrate, m.getSongTitle()));
    }

    @Test
    public void failuresReportTheirCodeThenNull() throws Exception {
        // A port is reserved and then closed, so a connection to it is refused.
        ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
        String unreachable = "http://127.0.0.1:" + socket.getLocalPort() + "/stream";
        socket.close();
        load(unreachable);
        // An unreachable host gives code -1, followed by a null metadata callback.
        assertEquals(Arrays.asList(unreachable + " -1", null), events);

        events.clear();
        page = "<html><body>Icecast status</body></html>";
        load(streamUrl());
        // A page with no comma list gives code -3, again followed by null.
        assertEquals(Arrays.asList(streamUrl() + " -3", null), events);
    }

    /**
     * Appends the four values in parameter order (title, album, artist, year), whatever order the
     * tags were registered in.
     */
    private final TrackInfoTask.Listener tagListener = new TrackInfoTask.Listener() {
        @Override
        public void onTrackInfo(String title, String album, String artist, String year) {
            events.addAll(Arrays.asList(title, album, artist, year));
        }
    };

    @Test
    public void tagTasksHandTheTagsOnOrNulls() throws Exception {
        // The file is empty; the shadow answers by path, so the tags come only from the
        // registrations below.
        String path = folder.newFile("tagged.mp3").getAbsolutePath();
        DataSource tagged = DataSource.toDataSource(path);
        ShadowMediaMetadataRetriever.addMetadata(tagged, MediaMetadataRetriever.METADATA_KEY_TITLE, "Song");
        ShadowMediaMetadataRetriever.addMetadata(tagged, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Band");
        ShadowMediaMetadataRetriever.addMetadata(tagged, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Album");
        ShadowMediaMetadataRetriever.addMetadata(tagged, MediaMetadataRetriever.METADATA_KEY_YEAR, "1999");
        UrlInfoTask urlTask = new UrlInfoTask(tagListener);
        urlTask.execute(path);
        urlTask.get();
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("Song", "Album", "Band", "1999"), events);

        events.clear();
        // No tags are registered for this file, so every field must come back null.
        File plain = folder.newFile("plain.mp3");
        AssetFileDescriptor afd = new AssetFileDescriptor(
                ParcelFileDescriptor.open(plain, ParcelFileDescriptor.MODE_READ_ONLY), 0, plain.length());
        AssetInfoTask assetTask = new AssetInfoTask(tagListener);
        assetTask.execute(afd);
        assetTask.get();
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList(null, null, null, null), events);
    }
}
