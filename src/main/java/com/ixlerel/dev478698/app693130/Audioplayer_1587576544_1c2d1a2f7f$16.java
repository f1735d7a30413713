/*
 * Listener that ties an Audioplayer_1587576544_1c2d1a2f7f activity to one AudioItem; metadata is
 * passed on with that item through access$3300.
 */
package com.ixlerel.dev478698.app693130;

    final class Audioplayer_1587576544_1c2d1a2f7f$16 implements AudioLoader.Listener {
        final Audioplayer_1587576544_1c2d1a2f7f outer;
        final AudioItem val$item;

        Audioplayer_1587576544_1c2d1a2f7f$16(Audioplayer_1587576544_1c2d1a2f7f activity, AudioItem item) {
            outer = activity;
            val$item = item;
        }

        @Override
        public final void onMetadata(StreamMetadata metadata) {
            Audioplayer_1587576544_1c2d1a2f7f.access$3300(outer, val$item, metadata);
        }

        @Override
        public final void onError(String html, int errorMsgResId) {
            // Only error codes -3 and -1 store the html in lastBadHtml; any other code is ignored.
            if (errorMsgResId == -3) {
                outer.lastBadHtml = html;
            } else if (errorMsgResId == -1){
                outer.lastBadHtml = html;
            }
        }

    }
