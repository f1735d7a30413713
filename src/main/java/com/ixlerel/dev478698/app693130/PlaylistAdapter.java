package com.ixlerel.dev478698.app693130;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Shows a playlist, one track a row: its title, description and state (a mark on the current
 * track, and the track's state in the audio cache). A tap and a row's context menu go to the
 * listeners with the row's position.
 */
public class PlaylistAdapter extends RecyclerView.Adapter<PlaylistAdapter.RowHolder> {

    /** A tap on a row. */
    public interface ItemClickListener {
        void onItemClick(int position);
    }

    /** Fills the context menu of a row. */
    public interface ContextMenuListener {
        void onCreateItemContextMenu(ContextMenu menu, int position);
    }

    private final Context context;
    private final ItemClickListener itemClickListener;
    private final ContextMenuListener contextMenuListener;
    private final int rowLayout;
    private Playlist playlist;

    public PlaylistAdapter(Context context, ItemClickListener itemClickListener,
                           ContextMenuListener contextMenuListener, Playlist playlist, int rowLayout) {
        this.context = context;
        this.itemClickListener = itemClickListener;
        this.contextMenuListener = contextMenuListener;
        this.playlist = playlist;
        this.rowLayout = rowLayout;
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        notifyDataSetChanged();
    }

    public AudioItem getItem(int position) {
        return playlist != null ? playlist.getItem(position) : null;
    }

    @Override
    public int getItemCount() {
        return playlist != null ? playlist.size() : 0;
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RowHolder(LayoutInflater.from(context).inflate(rowLayout, parent, false));
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        AudioItem item = playlist.getItem(position);
        holder.title.setText(item.title);
        holder.description.setText(item.description);
        String state = playlist.isCurrentIndex(position) ? "\u25B6" : "";
        // The cache service keeps the tracks' states (downloaded, queued; playing, paused as the
        // screen's cache sync marks them) in the map of its shared file.
        AudioCacheMap cache = AudioCacheService.getCacheMap("audio_cache.dat");
        if (cache != null && cache.getState(item.uri) != CacheItem.CacheState.NONE) {
            state = state + " " + cache.getState(item.uri).name();
        }
        holder.state.setText(state.trim());
    }

    /** One row; it passes taps and its context menu on with its position. */
    final class RowHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, View.OnCreateContextMenuListener {

        final TextView title;
        final TextView description;
        final TextView state;

        RowHolder(View row) {
            super(row);
            title = (TextView) row.findViewById(R.id.row_title);
            description = (TextView) row.findViewById(R.id.row_description);
            state = (TextView) row.findViewById(R.id.row_state);
            row.setOnClickListener(this);
            row.setOnCreateContextMenuListener(this);
        }

        @Override
        public void onClick(View v) {
            itemClickListener.onItemClick(getAdapterPosition());
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            int position = getAdapterPosition();
            contextMenuListener.onCreateItemContextMenu(menu, position);
            // The cache entries, which the screens handle as groups 11 to 19, follow the track's
            // state in the cache.
            AudioItem item = getItem(position);
            if (item != null && item.isCacheable()) {
                AudioCacheMap cache = AudioCacheService.getCacheMap("audio_cache.dat");
                CacheItem.CacheState state = cache != null ? cache.getState(item.uri) : CacheItem.CacheState.NONE;
                if (state == CacheItem.CacheState.QUEUED || state == CacheItem.CacheState.DOWNLOADING) {
                    menu.add(13, position, 0, R.string.audio_context_menu_cancel_download);
                } else if (cache != null && cache.isCached(item.uri)) {
                    menu.add(18, position, 0, R.string.audio_context_menu_rewind);
                    menu.add(19, position, 0, R.string.audio_context_menu_delete_download);
                } else {
                    menu.add(11, position, 0, R.string.audio_context_menu_download_and_play);
                    menu.add(12, position, 0, R.string.audio_context_menu_download);
                }
            }
        }
    }
}
