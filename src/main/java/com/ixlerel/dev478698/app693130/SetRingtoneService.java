/*
 * Copies one track into the shared media store and makes it the default ringtone, notification
 * sound or alarm sound, reporting the outcome by local broadcast. Each intent is handled on the
 * IntentService worker thread, one at a time. The steps must keep their order: insert the media
 * row, copy the bytes into it, then set the default. A failed copy deletes the row, so the default
 * is set only after a full copy.
 */
package com.ixlerel.dev478698.app693130;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Sets a track as the ringtone, notification sound or alarm sound: adds a copy of it to the media
 * store, in the public folder of that sound type, and makes it the default of its type. Reports
 * RINGTONE_SET or ERROR by local broadcast.
 */
public class SetRingtoneService extends IntentService {

    /**
     * Extra keys and broadcast actions are built from this prefix, such as PREFIX + "AUDIO_ITEM".
     */
    private static final String PREFIX = "com.ixlerel.dev478698.app693130.SetRingtoneService.";

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AudioItem item = intent.getParcelableExtra(PREFIX + "AUDIO_ITEM");
        String folder = intent.getStringExtra(PREFIX + "AUDIO_FOLDER");
        // When no type extra is given, the track becomes the ringtone.
        int type = intent.getIntExtra(PREFIX + "RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);
        // The result starts as ERROR and becomes RINGTONE_SET only after the default is set. Only
        // IOException is caught here.
        String result = PREFIX + "ERROR";
        try {
            Uri uri = addToMediaStore(item, folder, type);
            RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
            result = PREFIX + "RINGTONE_SET";
        } catch (IOException e) {
            e.printStackTrace();
        }
        LocalBroadcastManager.getInstance(this)
                .sendBroadcast(new Intent(result).addCategory(Intent.CATEGORY_DEFAULT));
    }

    /** Adds the track, an asset (under folder) or a URL, to the media store as a sound of type. */
    private Uri addToMediaStore(AudioItem item, String folder, int type) throws IOException {
        // TYPE_NOTIFICATION maps to the notifications folder and TYPE_ALARM to the alarms folder;
        // any other type goes to ringtones.
        String directory = type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS
                : type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS
                : Environment.DIRECTORY_RINGTONES;
        // The file name is the URI's last segment, so "tones/bell.mp3" gives "bell.mp3", which is
        // guessed as "audio/mpeg". When no type can be guessed, "audio/mpeg" is used.
        String name = Uri.parse(item.uri).getLastPathSegment();
        String mimeType = URLConnection.guessContentTypeFromName(name);
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.TITLE, item.title);
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType != null ? mimeType : "audio/mpeg");
        // Only the flag matching the type is true, and IS_MUSIC stays false.
        values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
        values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
        values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
        values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
        // From Android Q the media store places the file by RELATIVE_PATH. Older versions take an
        // absolute DATA path, whose folder mkdirs creates first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory);
        } else {
            File dir = Environment.getExternalStoragePublicDirectory(directory);
            dir.mkdirs();
            values.put(MediaStore.MediaColumns.DATA, new File(dir, name).getAbsolutePath());
        }
        ContentResolver resolver = getContentResolver();
        Uri uri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        // A null row means nothing was stored, so the method stops before any copying.
        if (uri == null) {
            throw new IOException("The media store did not take " + name);
        }
        try {
            // An asset is read from under the folder, so folder "a/b" and uri "x.mp3" give
            // "a/b/x.mp3". With a null or empty folder the uri is used as is, and any other uri is
            // opened as a URL.
            InputStream in = item.isAsset()
                    ? getAssets().open(folder != null && folder.length() > 0 ? folder + "/" + item.uri : item.uri)
                    : new URL(item.uri).openStream();
            try {
                OutputStream out = resolver.openOutputStream(uri);
                try {
                    byte[] buffer = new byte[8192];
                    int count;
                    while ((count = in.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                    }
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            // A failed copy leaves no empty sound behind.
            resolver.delete(uri, null, null);
            // Rethrowing lets onHandleIntent broadcast ERROR.
            throw e;
        }
        return uri;
    }
}
