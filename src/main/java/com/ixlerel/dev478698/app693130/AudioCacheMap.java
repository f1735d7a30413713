package com.ixlerel.dev478698.app693130;

import android.content.Context;
import android.webkit.URLUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The audio cache: a CacheItem for each track's URI (state, persistent flag, path, progress). Over
 * its capacity it drops the least recently used entry and deletes that entry's kept file. It is
 * saved to and loaded from a JSON file in the app's files; the methods are synchronized because the
 * saver writes it out on a worker thread while the service changes it.
 */
public class AudioCacheMap {

    /**
     * Hears of each kept file that the map deletes when it drops an entry.
     */
    public interface DeleteListener {
        void onDeleted(String uri, String path, boolean success);
    }

    static final AudioCacheMap EMPTY_CACHE = new AudioCacheMap();

    /**
     * Where downloaded files go; AudioCacheService sets it in onCreate.
     */
    static String directory = "";

    BindTask.StatusListener statusListener;
    AudioCacheMap.DeleteListener deleteListener;

    private final LinkedHashMap<String, CacheItem> items;

    public AudioCacheMap() {
        this(AudioCacheService.defaultCacheSize(), null);
    }

    public AudioCacheMap(final int capacity, AudioCacheMap.DeleteListener deleteListener) {
        this.deleteListener = deleteListener;
        items = new LinkedHashMap<String, CacheItem>(16, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<String, CacheItem> eldest) {
                if (size() <= capacity) {
                    return false;
                }

                CacheItem item = eldest.getValue();
                if (item.persistent && item.path.length() > 0) {
                    boolean success = new File(item.path).delete();
                    if (AudioCacheMap.this.deleteListener != null) {
                        AudioCacheMap.this.deleteListener.onDeleted(eldest.getKey(), item.path, success);
                    }
                }
                return true;
            }
        };
    }

    private CacheItem obtain(String uri) {
        CacheItem item = items.get(uri);
        if (item == null) {
            item = new CacheItem();
            items.put(uri, item);
        }
        return item;
    }

    public synchronized boolean contains(String uri) {
        return items.containsKey(uri);
    }

    /**
     * True when the uri's downloaded file is kept.
     */
    public synchronized boolean isCached(String uri) {
        CacheItem item = items.get(uri);
        return item != null && item.persistent;
    }

    public synchronized CacheItem getItem(String uri) {
        CacheItem item = items.get(uri);
        return item != null ? item : CacheItem.empty();
    }

    public synchronized CacheItem.CacheState getState(String uri) {
        CacheItem item = items.get(uri);
        return item != null ? item.state : CacheItem.CacheState.NONE;
    }

    /**
     * Creates the entry if it is missing, and tells the status listener.
     */
    public void setState(String uri, CacheItem.CacheState state) {
        synchronized (this) {
            obtain(uri).state = state;
        }

        if (statusListener != null) {
            statusListener.onStatusChanged(uri, state);
        }
    }

    public synchronized void setProgress(String uri, int progress) {
        obtain(uri).progress = progress;
    }

    public void setProgress(String uri, int progress, CacheItem.CacheState state) {
        setProgress(uri, progress);
        setState(uri, state);
    }

    public synchronized void setPersistent(String uri, boolean persistent) {
        obtain(uri).persistent = persistent;
    }

    public synchronized String getPath(String uri) {
        CacheItem item = items.get(uri);
        return item != null ? item.path : "";
    }

    public synchronized void setPath(String uri, String path) {
        obtain(uri).path = path;
    }

    public String getDirectory() {
        return directory;
    }

    /**
     * A file in the cache directory named after the uri's hash and its file name, e.g.
     * "1a2b3c_track.mp3".
     */
    public String generatePath(String uri) {
        String fileName = Integer.toHexString(uri.hashCode()) + "_" + URLUtil.guessFileName(uri, null, null);
        return new File(directory, fileName).getAbsolutePath();
    }

    /**
     * The uri whose file has this path or file name, or "" when there is none.
     */
    public synchronized String getKey(String fileName) {
        for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
            String path = entry.getValue().path;
            if (path.equals(fileName) || new File(path).getName().equals(fileName)) {
                return entry.getKey();
            }
        }
        return "";
    }

    /**
     * Takes in the other map's entries; where both hold a uri, the other map's entry wins.
     */
    public void mergeFrom(AudioCacheMap other) {
        Map<String, CacheItem> otherItems;
        synchronized (other) {
            otherItems = new LinkedHashMap<>(other.items);
        }

        synchronized (this) {
            items.putAll(otherItems);
        }
    }

    /**
     * Writes the map to fileName + ".tmp" and renames it over fileName, so a cancelled or failed
     * save leaves the old file whole. A cancelled save returns normally.
     */
    public void save(Context context, String fileName, CancelToken cancelToken) throws IOException {
        Map<String, CacheItem> copy;
        synchronized (this) {
            copy = new LinkedHashMap<>(items);
        }

        JSONArray array = new JSONArray();
        try {
            for (Map.Entry<String, CacheItem> entry : copy.entrySet()) {
                if (cancelToken.isCancelled()) {
                    return;
                }

                CacheItem item = entry.getValue();
                array.put(new JSONObject()
                    .put("key", entry.getKey())
                    .put("state", item.state.name())
                    .put("persistent", item.persistent)
                    .put("path", item.path)
                    .put("progress", item.progress));
            }
        } catch (JSONException e) {
            throw new IOException(e.getMessage());
        }

        String tempName = fileName + ".tmp";
        OutputStream out = context.openFileOutput(tempName, Context.MODE_PRIVATE);
        try {
            out.write(array.toString().getBytes("UTF-8"));
        } finally {
            out.close();
        }

        File tempFile = context.getFileStreamPath(tempName);
        if (cancelToken.isCancelled()) {
            //noinspection ResultOfMethodCallIgnored
            tempFile.delete();
        } else if (!tempFile.renameTo(context.getFileStreamPath(fileName))) {
            throw new IOException("Unable to rename " + tempFile);
        }
    }

    /**
     * Adds the entries of the file to the map. Throws FileNotFoundException when there is no such
     * file; a cancelled load returns normally.
     */
    public void load(Context context, String fileName, CancelToken cancelToken) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        InputStream in = context.openFileInput(fileName);
        try {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, count);
            }
        } finally {
            in.close();
        }

        try {
            JSONArray array = new JSONArray(bytes.toString("UTF-8"));
            for (int i = 0; i < array.length(); i++) {
                if (cancelToken.isCancelled()) {
                    return;
                }

                JSONObject object = array.getJSONObject(i);
                CacheItem item = new CacheItem();
                item.state = CacheItem.CacheState.valueOf(object.getString("state"));
                item.persistent = object.getBoolean("persistent");
                item.path = object.getString("path");
                item.progress = object.getInt("progress");
                synchronized (this) {
                    items.put(object.getString("key"), item);
                }
            }
        } catch (JSONException e) {
            throw new IOException(e.getMessage());
        }
    }
}
