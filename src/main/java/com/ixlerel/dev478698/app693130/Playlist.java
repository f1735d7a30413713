package com.ixlerel.dev478698.app693130;

import android.content.Context;
import android.content.res.Resources;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The tracks of one screen, with the current track and the repeat and shuffle modes that decide
 * which track comes next.
 */
public class Playlist {

    public enum RepeatMode {
        OFF, ONE_TRACK, ALL_TRACKS
    }

    public enum ShuffleMode {
        SEQUENTIAL, SHUFFLE
    }

    /**
     * Where a playlist comes from: built automatically from a screen's resource arrays.
     */
    public enum PlaylistSource {
        AUTOMATIC
    }

    /**
     * Why the playlist moves on: a user's request, or the end of the track, which repeats it under
     * ONE_TRACK.
     */
    public enum AdvanceReason {
        MANUAL, COMPLETED
    }

    /** The class name of the screen that owns the playlist. */
    public String id;
    /** The playlist's key, "Audioplayer_x/playlist_N"; also the asset folder of its tracks. */
    public String folder;
    public RepeatMode repeatMode = RepeatMode.OFF;
    public ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
    /** The service's state, copied by the screen when it takes the service's list. */
    public AudioService.PlaybackState playerState = AudioService.PlaybackState.Stopped;
    public String description;
    public String author;
    public String imageUrl;
    public String extras;

    private final List<AudioItem> items = new ArrayList<AudioItem>();
    private int currentIndex = -1;
    /** The play order under SHUFFLE: item indexes. */
    private List<Integer> order;

    Playlist(String id, String folder) {
        this.id = id;
        this.folder = folder;
    }

    /**
     * True when a screen's arrays hold a remote playlist, which only the PlaylistManager can
     * expand.
     */
    public static boolean isExpandable(Context context, int trackTypesResId, int trackFilesResId) {
        Resources resources = context.getResources();
        String[] types = resources.getStringArray(trackTypesResId);
        String[] files = resources.getStringArray(trackFilesResId);
        for (int i = 0; i < files.length; i++) {
            if (isRemotePlaylist(AudioItem.TrackType.valueOf(types[i]), files[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * An entry that is not an asset and whose URL ends in .m3u or .pls lists the tracks to play.
     */
    static boolean isRemotePlaylist(AudioItem.TrackType type, String file) {
        if (type == AudioItem.TrackType.ASSET) {
            return false;
        }
        String path = file.toLowerCase(Locale.US);
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        return path.endsWith(".m3u") || path.endsWith(".pls");
    }

    public int size() {
        return items.size();
    }

    public AudioItem getItem(int index) {
        return isValidIndex(index) ? items.get(index) : null;
    }

    public boolean isValidIndex(int index) {
        return index >= 0 && index < items.size();
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int index) {
        currentIndex = index;
    }

    public AudioItem getCurrentItem() {
        return getItem(currentIndex);
    }

    public boolean isCurrentIndex(int index) {
        return index != -1 && index == currentIndex;
    }

    public String getUri(int index) {
        AudioItem item = getItem(index);
        return item != null ? item.uri : null;
    }

    /** The index of this very item, or -1. */
    public int indexOf(AudioItem item) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) == item) {
                return i;
            }
        }
        return -1;
    }

    public int indexOfUri(String uri) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).uri.equals(uri)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The same playlist, by id, so that a copy read again from the file counts.
     */
    public boolean isSameAs(Playlist other) {
        return other != null && id != null && id.equals(other.id);
    }

    /**
     * Draws a new play order for SHUFFLE; the list itself keeps its order.
     */
    public void shuffle() {
        order = new ArrayList<Integer>();
        for (int i = 0; i < items.size(); i++) {
            order.add(i);
        }
        Collections.shuffle(order);
    }

    /**
     * Moves to the next track in play order. A finished track repeats under ONE_TRACK; past the
     * last track the list starts again under ALL_TRACKS and ends (index -1) otherwise.
     */
    public void advance(AdvanceReason reason) {
        if (reason == AdvanceReason.COMPLETED && repeatMode == RepeatMode.ONE_TRACK && isValidIndex(currentIndex)) {
            return;
        }
        int position = toPosition(currentIndex) + 1;
        if (position >= items.size()) {
            position = repeatMode == RepeatMode.ALL_TRACKS ? 0 : -1;
        }
        currentIndex = toIndex(position);
    }

    /**
     * Moves to the track before in play order; before the first comes the last under ALL_TRACKS,
     * otherwise the first stays.
     */
    public void previous() {
        int position = toPosition(currentIndex) - 1;
        if (position < 0) {
            position = repeatMode == RepeatMode.ALL_TRACKS ? items.size() - 1 : 0;
        }
        currentIndex = toIndex(position);
    }

    private int toPosition(int index) {
        if (shuffleMode != ShuffleMode.SHUFFLE || index < 0) {
            return index;
        }
        if (order == null || order.size() != items.size()) {
            shuffle();
        }
        return order.indexOf(index);
    }

    private int toIndex(int position) {
        if (shuffleMode != ShuffleMode.SHUFFLE || position < 0 || items.isEmpty()) {
            return items.isEmpty() ? -1 : position;
        }
        if (order == null || order.size() != items.size()) {
            shuffle();
        }
        return order.get(position);
    }

    /**
     * Builds a playlist from a screen's four resource arrays (files, titles, descriptions, track
     * types). Each remote playlist among the files is fetched and its tracks take its place;
     * cancel() stops that from another thread.
     */
    public static class PlaylistExpander {
        public String id;
        public String folder;
        public PlaylistSource source;
        public RepeatMode repeatMode = RepeatMode.OFF;
        public ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
        public String description;
        public String author;
        public String imageUrl;
        public String extras;

        private String[] files = new String[0];
        private String[] titles = new String[0];
        private String[] descriptions = new String[0];
        private String[] trackTypes = new String[0];
        private volatile boolean running;
        private volatile boolean done;
        private volatile boolean cancelled;
        private volatile HttpURLConnection connection;

        /** For the screen's own playlist: the id is the screen's class name. */
        public PlaylistExpander(Context context) {
            this(context.getClass().getName(), null);
        }

        public PlaylistExpander(String id, String folder) {
            this.id = id;
            this.folder = folder;
        }

        public PlaylistExpander withResources(Context context, int filesResId, int titlesResId,
                                              int descriptionsResId, int trackTypesResId) {
            Resources resources = context.getResources();
            return addTracks(resources.getStringArray(filesResId), resources.getStringArray(titlesResId),
                    resources.getStringArray(descriptionsResId), resources.getStringArray(trackTypesResId));
        }

        public PlaylistExpander addTracks(String[] files, String[] titles, String[] descriptions, String[] trackTypes) {
            this.files = files;
            this.titles = titles;
            this.descriptions = descriptions;
            this.trackTypes = trackTypes;
            return this;
        }

        /**
         * The playlist, or null when it was cancelled or a remote playlist could not be read.
         */
        public Playlist build() {
            running = true;
            try {
                Playlist playlist = new Playlist(id, folder);
                playlist.repeatMode = repeatMode;
                playlist.shuffleMode = shuffleMode;
                playlist.description = description;
                playlist.author = author;
                playlist.imageUrl = imageUrl;
                playlist.extras = extras;
                for (int i = 0; i < files.length && !cancelled; i++) {
                    AudioItem.TrackType type = AudioItem.TrackType.valueOf(trackTypes[i]);
                    if (isRemotePlaylist(type, files[i])) {
                        fetch(playlist.items, files[i], descriptions[i], type);
                    } else {
                        playlist.items.add(new AudioItem(titles[i], descriptions[i], files[i], type));
                    }
                }
                if (playlist.shuffleMode == ShuffleMode.SHUFFLE) {
                    playlist.shuffle();
                }
                return cancelled ? null : playlist;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } finally {
                running = false;
                done = true;
            }
        }

        public void cancel() {
            cancelled = true;
            HttpURLConnection c = connection;
            if (c != null) {
                c.disconnect();
            }
        }

        public boolean isCancelled() {
            return cancelled;
        }

        /** Made, not yet built. */
        public boolean isPending() {
            return !running && !done;
        }

        public boolean isRunning() {
            return running;
        }

        /**
         * Reads an .m3u or .pls list at url and adds its tracks, which take the entry's type and
         * description.
         */
        private void fetch(List<AudioItem> items, String url, String description, AudioItem.TrackType type)
                throws IOException {
            URL base = new URL(url);
            HttpURLConnection c = (HttpURLConnection) base.openConnection();
            connection = c;
            try {
                if (c.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IOException("HTTP " + c.getResponseCode() + " for " + url);
                }
                BufferedReader reader = new BufferedReader(new InputStreamReader(c.getInputStream(), "UTF-8"));
                boolean pls = isPls(url);
                List<String> plsFiles = new ArrayList<String>();
                List<String> plsTitles = new ArrayList<String>();
                String title = null;
                String line;
                while ((line = reader.readLine()) != null) {
                    line = line.trim();
                    if (pls) {
                        int eq = line.indexOf('=');
                        String key = eq > 0 ? line.substring(0, eq).toLowerCase(Locale.US) : "";
                        if (key.startsWith("file") || key.startsWith("title")) {
                            boolean isFile = key.startsWith("file");
                            int n = Integer.parseInt(key.substring(isFile ? 4 : 5));
                            List<String> list = isFile ? plsFiles : plsTitles;
                            while (list.size() < n) {
                                list.add(null);
                            }
                            list.set(n - 1, line.substring(eq + 1).trim());
                        }
                    } else if (line.startsWith("#EXTINF:")) {
                        int comma = line.indexOf(',');
                        title = comma >= 0 ? line.substring(comma + 1).trim() : null;
                    } else if (line.length() > 0 && !line.startsWith("#")) {
                        items.add(new AudioItem(title != null ? title : line, description,
                                new URL(base, line).toString(), type));
                        title = null;
                    }
                }
                for (int i = 0; i < plsFiles.size(); i++) {
                    String file = plsFiles.get(i);
                    if (file != null) {
                        String plsTitle = i < plsTitles.size() ? plsTitles.get(i) : null;
                        items.add(new AudioItem(plsTitle != null ? plsTitle : file, description,
                                new URL(base, file).toString(), type));
                    }
                }
            } finally {
                connection = null;
                c.disconnect();
            }
        }

        private static boolean isPls(String url) {
            String path = url.toLowerCase(Locale.US);
            int query = path.indexOf('?');
            return (query >= 0 ? path.substring(0, query) : path).endsWith(".pls");
        }
    }

    /**
     * Saves a playlist with the time of saving to a JSON file in the app's files, and reads it
     * back: open() reads the file and its timestamp, read() the playlist.
     */
    public static class PlaylistLoader {

        public enum LoadState {
            PENDING, RUNNING, DONE, FAILED, CANCELLED
        }

        /** Set to CANCELLED from another thread to stop a load. */
        public volatile LoadState state = LoadState.PENDING;
        /** When the file was saved, in ms since the epoch. */
        public long timestamp;

        private Playlist playlist;
        private JSONObject json;

        public PlaylistLoader() {
        }

        public PlaylistLoader(Playlist playlist) {
            this.playlist = playlist;
        }

        /**
         * Throws FileNotFoundException when there is no such file.
         */
        public void open(Context context, String filename) throws IOException {
            setState(LoadState.RUNNING);
            FileInputStream in = null;
            try {
                in = context.openFileInput(filename);
                json = new JSONObject(readAll(in));
                timestamp = json.getLong("timestamp");
                setState(LoadState.DONE);
            } catch (JSONException e) {
                setState(LoadState.FAILED);
                throw new IOException(e);
            } catch (IOException e) {
                setState(LoadState.FAILED);
                throw e;
            } finally {
                if (in != null) {
                    in.close();
                }
            }
        }

        public Playlist read(Context context) throws IOException {
            try {
                Playlist result = new Playlist(string(json, "id"), string(json, "folder"));
                result.repeatMode = RepeatMode.valueOf(json.getString("repeatMode"));
                result.shuffleMode = ShuffleMode.valueOf(json.getString("shuffleMode"));
                result.description = string(json, "description");
                result.author = string(json, "author");
                result.imageUrl = string(json, "imageUrl");
                result.extras = string(json, "extras");
                JSONArray array = json.getJSONArray("items");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject o = array.getJSONObject(i);
                    AudioItem item = new AudioItem(string(o, "title"), string(o, "description"),
                            string(o, "uri"), AudioItem.TrackType.valueOf(o.getString("type")));
                    item.album = string(o, "album");
                    item.artist = string(o, "artist");
                    item.year = string(o, "year");
                    result.items.add(item);
                }
                result.currentIndex = json.getInt("currentIndex");
                if (result.shuffleMode == ShuffleMode.SHUFFLE) {
                    result.shuffle();
                }
                return result;
            } catch (JSONException e) {
                throw new IOException(e);
            }
        }

        public void save(Context context, String filename) throws IOException {
            setState(LoadState.RUNNING);
            try {
                JSONObject o = new JSONObject();
                o.put("timestamp", System.currentTimeMillis());
                o.put("id", playlist.id);
                o.put("folder", playlist.folder);
                o.put("repeatMode", playlist.repeatMode.name());
                o.put("shuffleMode", playlist.shuffleMode.name());
                o.put("currentIndex", playlist.currentIndex);
                o.put("description", playlist.description);
                o.put("author", playlist.author);
                o.put("imageUrl", playlist.imageUrl);
                o.put("extras", playlist.extras);
                JSONArray array = new JSONArray();
                for (AudioItem item : playlist.items) {
                    JSONObject i = new JSONObject();
                    i.put("title", item.title);
                    i.put("description", item.description);
                    i.put("uri", item.uri);
                    i.put("type", item.type.name());
                    i.put("album", item.album);
                    i.put("artist", item.artist);
                    i.put("year", item.year);
                    array.put(i);
                }
                o.put("items", array);
                FileOutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE);
                try {
                    out.write(o.toString().getBytes("UTF-8"));
                } finally {
                    out.close();
                }
                setState(LoadState.DONE);
            } catch (JSONException e) {
                setState(LoadState.FAILED);
                throw new IOException(e);
            }
        }

        public boolean isCancelled() {
            return state == LoadState.CANCELLED;
        }

        public boolean hasFailed() {
            return state == LoadState.FAILED;
        }

        public boolean isPending() {
            return state == LoadState.PENDING;
        }

        public boolean isRunning() {
            return state == LoadState.RUNNING;
        }

        /** A cancel that came in first stays. */
        private void setState(LoadState newState) {
            if (state != LoadState.CANCELLED) {
                state = newState;
            }
        }

        private static String string(JSONObject o, String name) throws JSONException {
            return o.isNull(name) ? null : o.getString(name);
        }

        private static String readAll(InputStream in) throws IOException {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toString("UTF-8");
        }
    }
}
