package com.ixlerel.dev478698.app693130;

import android.media.MediaMetadataRetriever;

import java.io.IOException;

/**
 * Reads the tags of a track given by URL or file path and hands them to the listener; a track that
 * cannot be read gives null tags.
 */
public class UrlInfoTask extends TrackInfoTask<String, String[]> {

    private final Listener listener;

    public UrlInfoTask(Listener listener) {
        this.listener = listener;
    }

    @Override
    protected String[] doInBackground(String... urls) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // A path or file: URI is opened here; any other scheme goes to the media server.
            retriever.setDataSource(urls[0]);
            return readTags(retriever);
        } catch (RuntimeException e) {
            return new String[4];
        } finally {
            try {
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onPostExecute(String[] tags) {
        listener.onTrackInfo(tags[0], tags[1], tags[2], tags[3]);
    }
}
