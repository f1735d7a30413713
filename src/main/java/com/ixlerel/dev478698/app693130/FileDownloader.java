/*
 * Runs queued download requests one at a time on the IntentService worker thread, writing each URL
 * to a file and reporting through local broadcasts. onHandleIntent reads the request extras and
 * calls downloadFile, which holds a Wi-Fi lock while DownloadUtils fetches the data and a
 * ProgressListener sends PROGRESS broadcasts. Outcomes are reported as DOWNLOADED, ERROR or
 * CANCELLED broadcasts, each carrying a copy of the request's extras. A CANCEL action is handled
 * directly in onStartCommand on the main thread, by setting the cancel flags shared with the
 * worker and stopping the service.
 */
package com.ixlerel.dev478698.app693130;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

public class FileDownloader extends IntentService {

    public FileDownloader() {
        super(FileDownloader.class.getSimpleName());
    }

    /**
     * The running request's URL and timestamp, written by the worker thread and read by
     * onStartCommand on the main thread, hence volatile; a timestamp of 0 means the request gave
     * none.
     */
    private volatile String fromUri;
    private volatile long timestamp;
    /**
     * Set by a matching CANCEL or by onDestroy, and checked once downloadFile returns to choose
     * the CANCELLED broadcast.
     */
    private volatile boolean cancelled;

    /**
     * Assigned in onCreate, so every broadcast helper relies on onCreate having run first.
     */
    LocalBroadcastManager localBroadcastManager;

    /**
     * Returns the target file when it already exists and need not be overwritten, or once the
     * download completes; returns null on null arguments or after an IOException, which has then
     * been reported as ERROR.
     */
    private File downloadFile(String fromUri, String toPath, String acceptHeader, Collection<String> unacceptableMimeTypes,
                              boolean shouldOverwrite, Intent baseIntent) {

        if (fromUri == null || toPath == null) {
            return null;
        }

        File file = new File(toPath);

        if (file.isDirectory()) {
            // The user provided only a directory for the filename, so use the URL to create a filename
            String fileNameFromUrl = URLUtil.guessFileName(fromUri, null, null);
            if (fileNameFromUrl == null) {
                throw new IllegalArgumentException(getString(R.string.unable_to_determine_filename));
            }
            file = new File(file, fileNameFromUrl);
        }

        if (!shouldOverwrite && file.exists()) {
            // File has already been downloaded. Nothing to do.
            return file;
        }

        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // A full-mode Wi-Fi lock keeps the radio active for the whole transfer and is released in
        // the finally block.
        WifiManager.WifiLock wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "Andromo-FileDownloader");

        try {
            if (wifiLock != null) {
                // Not reference counted, so the single release in the finally block frees it.
                wifiLock.setReferenceCounted(false);
                try {
                    wifiLock.acquire();
                } catch (UnsupportedOperationException e) {
                    e.printStackTrace();
                }
            }

            String toFilename = file.getAbsolutePath();
            broadcastDownloadStarted(fromUri, toFilename, baseIntent);
            // A new listener for each download, kept in the field so the cancel paths can flag it;
            // it gets its own copy of the request intent.
            listener = new ProgressListener(fromUri, new Intent(baseIntent));
            DownloadUtils.download(fromUri, file, acceptHeader, unacceptableMimeTypes, listener);
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            broadcastDownloadError(fromUri, e.getMessage(), baseIntent);
        } finally {
            // Runs after success, an IOException or an unchecked exception alike, so the lock is
            // not left held.
            if (wifiLock != null && wifiLock.isHeld()) {
                wifiLock.release();
            }
        }

        return null;
    }

    private void broadcastDownloadStarted(String fromUri, String toPath, Intent baseIntent) {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev478698.app693130.FileDownloader.broadcast.DOWNLOADING");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The request extras go in first, so the FROM_URI and TO_PATH put afterwards replace any
        // same-named keys among them.
        if (baseIntent != null) {
            intent.putExtras(baseIntent.getExtras());
        }
        intent.putExtra("com.ixlerel.dev478698.app693130.extra.FROM_URI", fromUri);
        intent.putExtra("com.ixlerel.dev478698.app693130.extra.TO_PATH", toPath);
        localBroadcastManager.sendBroadcast(intent);
    }

    private void broadcastCancelled(String fromUri, Intent baseIntent) {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev478698.app693130.FileDownloader.broadcast.CANCELLED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        if (baseIntent != null) {
            intent.putExtras(baseIntent.getExtras());
        }
        intent.putExtra("com.ixlerel.dev478698.app693130.extra.FROM_URI", fromUri);
        localBroadcastManager.sendBroadcast(intent);
    }

    private void broadcastDownloadError(String fromUri, String errorMessage, Intent baseIntent) {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev478698.app693130.FileDownloader.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        if (baseIntent != null) {
            intent.putExtras(baseIntent.getExtras());
        }
        intent.putExtra("com.ixlerel.dev478698.app693130.extra.FROM_URI", fromUri);
        intent.putExtra("com.ixlerel.dev478698.app693130.extra.ERROR_MESSAGE", errorMessage);
        localBroadcastManager.sendBroadcast(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Flags both the service and the running listener before the superclass shuts down, so the
        // listener answers cancelled from its next onProgress and onHandleIntent takes the
        // CANCELLED branch.
        this.cancelled = true;
        if (listener != null) {
            listener.cancelled = true;
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Runs on the worker thread for each queued intent in turn; URL and timestamp go into
        // fields so a CANCEL arriving meanwhile can be matched against them.
        fromUri = intent.getStringExtra("com.ixlerel.dev478698.app693130.extra.FROM_URI");
        timestamp = intent.getLongExtra("com.ixlerel.dev478698.app693130.extra.TIMESTAMP", 0);
        String toPath = intent.getStringExtra("com.ixlerel.dev478698.app693130.extra.TO_PATH");
        String acceptHeader = intent.getStringExtra("com.ixlerel.dev478698.app693130.extra.ACCEPT_HEADER");
        ArrayList<String> unacceptableMimeTypes = intent.getStringArrayListExtra("com.ixlerel.dev478698.app693130.extra.UNACCEPTABLE_MIME_TYPES");
        // Without the OVERWRITE extra an existing file is downloaded again.
        boolean shouldOverwrite = intent.getBooleanExtra("com.ixlerel.dev478698.app693130.extra.OVERWRITE", true);

        if (fromUri == null || toPath == null) {
            broadcastDownloadError(fromUri, getString(R.string.error_invalid_parameters), intent);
            return;
        }

        File tempFile = downloadFile(fromUri, toPath, acceptHeader, unacceptableMimeTypes, shouldOverwrite, intent);

        // Checked before the result, so a cancelled request reports CANCELLED even when
        // downloadFile returned a file.
        if (cancelled) {
            // user has asked to cancel this download
            broadcastCancelled(fromUri, intent);
            return;
        }

        // A null result means an ERROR broadcast has already gone out, so nothing more is sent.
        if (tempFile != null) {
            broadcastDownloadReady(fromUri, tempFile.getAbsolutePath(), intent);
        }
    }

    private void broadcastDownloadReady(String fromUri, String downloadedPath, Intent baseIntent) {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev478698.app693130.FileDownloader.broadcast.DOWNLOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        if (baseIntent != null) {
            intent.putExtras(baseIntent.getExtras());
        }
        intent.putExtra("com.ixlerel.dev478698.app693130.extra.FROM_URI", fromUri);
        intent.putExtra("com.ixlerel.dev478698.app693130.extra.TO_PATH", downloadedPath);
        localBroadcastManager.sendBroadcast(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (action != null && action.equals("com.ixlerel.dev478698.app693130.FileDownloader.action.CANCEL")) {
                String cancelFromUri = intent.getStringExtra("com.ixlerel.dev478698.app693130.extra.FROM_URI");
                long timestamp = intent.getLongExtra("com.ixlerel.dev478698.app693130.extra.TIMESTAMP", 0);
                boolean cancelTheseDownloads = true;
                // A cancel stamped earlier than the running request is stale and spares it: a
                // cancel timestamp of 100 against a running 200 cancels nothing, while 0 on either
                // side skips the check.
                if (timestamp != 0 && this.timestamp != 0 && timestamp < this.timestamp) {
                    cancelTheseDownloads = false;
                }
                // && binds tighter than ||, so a null URL cancels whatever is running, while a
                // non-null one must be non-empty, equal the current URL and pass the timestamp
                // check.
                if (cancelFromUri == null || cancelFromUri.length() > 0 && cancelFromUri.equals(fromUri) && cancelTheseDownloads) {
                    this.cancelled = true;
                    if (listener != null) {
                        listener.cancelled = true;
                    }
                    stopSelf();
                }
                // The running download reports CANCELLED once it stops; a CANCEL is not queued
                // for onHandleIntent, which would take it for a download without a path.
                return START_NOT_STICKY;
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Turns DownloadUtils progress callbacks for one download into PROGRESS broadcasts and carries
     * that download's own cancel flag, set from the main thread.
     */
    final class ProgressListener implements DownloadUtils.ProgressCallback {

        volatile boolean cancelled;
        private long totalBytes;
        private String fromUri;
        private Intent baseIntent;

        ProgressListener(String fromUri, Intent baseIntent) {
            this.fromUri = fromUri;
            this.baseIntent = baseIntent;
        }

        @Override
        public final int getChunkSize() {
            // The larger of 5% of the total and 2097152 bytes: a total of 100,000,000 gives
            // 5,000,000, while 10,000,000 gives 500,000 so 2097152 is used; before setTotalBytes
            // the total is 0 and 2097152 is returned.
            return Math.max((int) (0.05 * totalBytes), 2097152);
        }

        @Override
        public final boolean onProgress(long progressBytes) {
            // Returns the cancel flag to DownloadUtils and sends no further PROGRESS broadcast
            // once it is set.
            if (!cancelled) {
                broadcastProgress(fromUri, progressBytes, totalBytes, baseIntent);
            }
            return cancelled;
        }

        @Override
        public final void setTotalBytes(long totalBytes) {
            this.totalBytes = totalBytes;
        }
    }

    /**
     * Written on the worker thread in downloadFile and read on the main thread by onDestroy and
     * onStartCommand to flag cancellation.
     */
    ProgressListener listener;

    /**
     * Each progress report repeats the request's extras, so receivers can match it to the request
     * that started it.
     */
    private void broadcastProgress(String fromUri, long progressBytes, long totalBytes, Intent baseIntent) {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev478698.app693130.FileDownloader.broadcast.PROGRESS");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        if (baseIntent != null) {
            intent.putExtras(baseIntent.getExtras());
        }
        intent.putExtra("com.ixlerel.dev478698.app693130.extra.FROM_URI", fromUri);
        intent.putExtra("com.ixlerel.dev478698.app693130.extra.PROGRESS_BYTES", progressBytes);
        intent.putExtra("com.ixlerel.dev478698.app693130.extra.TOTAL_BYTES", totalBytes);
        localBroadcastManager.sendBroadcast(intent);
    }

}
