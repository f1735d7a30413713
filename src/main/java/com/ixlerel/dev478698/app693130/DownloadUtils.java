package com.ixlerel.dev478698.app693130;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;
import java.util.Locale;

/**
 * Downloads a URL into a file with an HTTP GET, telling a callback of the progress chunk by chunk.
 */
public class DownloadUtils {

    /**
     * onProgress is called each time another getChunkSize() bytes have arrived; returning true
     * cancels the download.
     */
    public interface ProgressCallback {
        int getChunkSize();

        boolean onProgress(long bytesSoFar);

        void setTotalBytes(long totalBytes);
    }

    /**
     * Non-2xx answers and the unacceptable MIME types throw IOException. The body goes to
     * toFile + ".part", which replaces toFile only once it is complete; a cancelled or failed
     * download leaves no file behind.
     */
    public static void download(String fromUri, File toFile, String acceptHeader, Collection<String> unacceptableMimeTypes,
                                ProgressCallback callback) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(fromUri).openConnection();
        File partFile = new File(toFile.getPath() + ".part");
        try {
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            if (acceptHeader != null) {
                connection.setRequestProperty("Accept", acceptHeader);
            }

            int code = connection.getResponseCode();
            if (code < 200 || code > 299) {
                throw new IOException("HTTP " + code + " " + connection.getResponseMessage() + ": " + fromUri);
            }

            String contentType = connection.getContentType();
            if (contentType != null && unacceptableMimeTypes != null) {
                String mimeType = contentType.split(";")[0].trim().toLowerCase(Locale.US);
                if (unacceptableMimeTypes.contains(mimeType)) {
                    throw new IOException("Unacceptable content type " + mimeType + ": " + fromUri);
                }
            }

            callback.setTotalBytes(Math.max(connection.getContentLength(), 0));

            boolean cancelled = false;
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(partFile);
            try {
                byte[] buffer = new byte[16384];
                long bytesSoFar = 0;
                long reportedBytes = 0;
                int count;
                while (!cancelled && (count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                    bytesSoFar += count;
                    if (bytesSoFar - reportedBytes >= callback.getChunkSize()) {
                        reportedBytes = bytesSoFar;
                        cancelled = callback.onProgress(bytesSoFar);
                    }
                }
            } finally {
                out.close();
                in.close();
            }

            if (cancelled) {
                //noinspection ResultOfMethodCallIgnored
                partFile.delete();
            } else if (!partFile.renameTo(toFile)) {
                throw new IOException("Unable to rename " + partFile + " to " + toFile);
            }
        } catch (IOException e) {
            //noinspection ResultOfMethodCallIgnored
            partFile.delete();
            throw e;
        } finally {
            connection.disconnect();
        }
    }
}
