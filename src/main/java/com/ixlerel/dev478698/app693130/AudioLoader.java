package com.ixlerel.dev478698.app693130;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a live stream's SHOUTcast status page ({@code scheme://host:port/7.html}) and parses its status
 * line into a {@link StreamMetadata}. On failure the listener gets {@code onError(url, code)} (-1 when the
 * page cannot be fetched, -3 when its body is no status line) and then {@code onMetadataLoaded(null)}.
 */
public class AudioLoader extends TrackInfoTask<String, StreamMetadata> {

    /** Receives the result on the UI thread. */
    public interface Listener {
        void onMetadataLoaded(StreamMetadata metadata);

        void onError(String url, int code);
    }

    private final Listener listener;
    private String url;
    private int errorCode;

    public AudioLoader(Listener listener) {
        this.listener = listener;
    }

    @Override
    protected StreamMetadata doInBackground(String... urls) {
        url = urls[0];
        String body;
        try {
            URL stream = new URL(url);
            URL page = new URL(stream.getProtocol(), stream.getHost(), stream.getPort(), "/7.html");
            HttpURLConnection connection = (HttpURLConnection) page.openConnection();
            // A SHOUTcast v1 server sends the audio instead of the page to a client that is no browser.
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            try {
                InputStream in = connection.getInputStream();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
                in.close();
                body = out.toString("UTF-8");
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            errorCode = -1;
            return null;
        }
        // The line is "current,status,peak,max,unique,bitrate,song title"; the title may hold commas.
        String[] values = body.replaceAll("<[^>]*>", "").trim().split(",", 7);
        if (values.length < 7) {
            errorCode = -3;
            return null;
        }
        try {
            return new StreamMetadata(Integer.parseInt(values[0].trim()), Integer.parseInt(values[1].trim()),
                    Integer.parseInt(values[2].trim()), Integer.parseInt(values[3].trim()),
                    Integer.parseInt(values[4].trim()), Integer.parseInt(values[5].trim()), values[6]);
        } catch (NumberFormatException e) {
            errorCode = -3;
            return null;
        }
    }

    @Override
    protected void onPostExecute(StreamMetadata metadata) {
        if (metadata == null) {
            listener.onError(url, errorCode);
        }
        listener.onMetadataLoaded(metadata);
    }
}
