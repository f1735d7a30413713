package com.ixlerel.dev478698.app693130;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

/**
 * Base of the track info tasks ({@link AudioLoader}, {@link AssetInfoTask}, {@link UrlInfoTask}), so a
 * screen keeps whichever one runs in one field and can cancel it.
 */
public abstract class TrackInfoTask<Params, Result> extends AsyncTask<Params, Void, Result> {

    /** Receives a file's tags on the UI thread; a tag the file lacks comes as null. */
    public interface Listener {
        void onTrackInfo(String title, String album, String artist, String year);
    }

    /** Title, album, artist and year from a retriever whose data source is set; null where missing. */
    static String[] readTags(MediaMetadataRetriever retriever) {
        return new String[]{
                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE),
                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM),
                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST),
                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR)};
    }
}
