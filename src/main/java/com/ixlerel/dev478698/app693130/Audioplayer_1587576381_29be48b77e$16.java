/*
 * Passes stream events from an AudioLoader for one AudioItem on to the player object it holds.
 * Metadata goes to updateMetadata along with that item, and some errors record the URL that
 * failed.
 */
package com.ixlerel.dev478698.app693130;

final class Audioplayer_1587576381_29be48b77e$16 implements AudioLoader.Listener {
    final Audioplayer_1587576381_29be48b77e this$0;

    final AudioItem val$ai;

    Audioplayer_1587576381_29be48b77e$16(Audioplayer_1587576381_29be48b77e audioplayer_1587576381_29be48b77e, AudioItem audioItem) {
        super();
        this$0 = audioplayer_1587576381_29be48b77e;
        val$ai = audioItem;
    }

    @Override // com.ixlerel.dev478698.app693130.AudioLoader$Listener
    public final void onStreamMetadata(StreamMetadata streamMetadata) {
        this$0.updateMetadata(val$ai, streamMetadata);
    }

    @Override // com.ixlerel.dev478698.app693130.AudioLoader$Listener
    public final void onError(String url, int operationWhat) {
        // Only operation codes -3 and -1 set errorStreamUrl; other codes are ignored, and a later
        // matching error overwrites an earlier URL.
        if (operationWhat == -3 || operationWhat == -1)
            this$0.errorStreamUrl = url;
    }
}
