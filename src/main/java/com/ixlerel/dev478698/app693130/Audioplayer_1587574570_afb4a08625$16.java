/*
 * Passes stream metadata for one AudioItem on to the owner, and records some loader errors in the
 * owner's lastErrorMessage.
 */
package com.ixlerel.dev478698.app693130;

final class Audioplayer_1587574570_afb4a08625$16 implements AudioLoader.Listener {
    final Audioplayer_1587574570_afb4a08625 owner;
    final AudioItem item;

    Audioplayer_1587574570_afb4a08625$16(final Audioplayer_1587574570_afb4a08625 owner, final AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onMetadata(final StreamMetadata metadata) {
        Audioplayer_1587574570_afb4a08625.access$3300(this.owner, this.item, metadata);
    }

    @Override
    public final void onError(final String error, final int errorType) {
        // Only error types -3 and -1 set the message; other error types are ignored.
        if (errorType == -3 || errorType == -1) {
            this.owner.lastErrorMessage = error;
        }
    }
}
