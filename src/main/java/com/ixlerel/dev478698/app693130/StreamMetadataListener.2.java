/*
 * Passes incoming stream metadata to the activity along with the item this listener was created
 * for. On an error it stores the HTML only for codes -1 and -3 and ignores every other code.
 */
package com.ixlerel.dev478698.app693130;

final class StreamMetadataListener implements DataCallbacks.Listener {
    StreamMetadataListener(Audioplayer_1587577166_70be26a813 activity, AudioItem item) {
        this.activity=activity;
        this.item=item;
    }

    final Audioplayer_1587577166_70be26a813 activity;
    final AudioItem item;

    @Override
    public final void onMetadata(StreamMetadata metadata) {
        this.activity.handleStreamMetadata(this.item, metadata);
    }

    @Override
    public final void onError(String html, int code) {
        if ((code == -1) || (code == -3))
            this.activity.lastBadHtml = html;
    }
}
