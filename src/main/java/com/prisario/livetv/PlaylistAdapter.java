package com.prisario.livetv;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Rows of the user's playlists. A row tap opens the playlist's channels; the row's options button
 * asks PlaylistActivity for the play/edit dialog of that row.
 */
public class PlaylistAdapter extends RecyclerView.Adapter<PlaylistAdapter.ViewHolder> {

    private final PlaylistActivity activity;
    private final List<PlaylistModel> playlists;

    /**
     * These static entry points are called by the dispatcher classes. Each one only forwards to
     * the matching private method.
     */
    public static void onPlaylistClick(PlaylistAdapter adapter, PlaylistModel playlist, View v) {
        adapter.openPlaylist(playlist, v);
    }

    public static void handlePlaylistClick(PlaylistAdapter adapter, ViewHolder holder, PlaylistModel playlist, View v) {
        adapter.showOptions(holder, playlist, v);
    }

    /**
     * The adapter shows this same list object, so the activity refills it in place.
     */
    public PlaylistAdapter(PlaylistActivity activity, List<PlaylistModel> playlists) {
        this.activity = activity;
        this.playlists = playlists;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_playlist, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        PlaylistModel playlist = playlists.get(position);
        holder.tvName.setText(playlist.getName());
        holder.tvUrl.setText(playlist.getUrl());
        holder.itemView.setOnClickListener(new AdapterClickListener(this, playlist, 9));
        holder.btnOptions.setOnClickListener(new ClickDispatcher(this, holder, playlist, 2));
    }

    @Override
    public int getItemCount() {
        return playlists.size();
    }

    private void openPlaylist(PlaylistModel playlist, View v) {
        activity.openChannels(playlist);
    }

    private void showOptions(ViewHolder holder, PlaylistModel playlist, View v) {
        // The holder's current position, so a rebound row opens the playlist it shows now.
        int position = holder.getAdapterPosition();
        if (position == RecyclerView.NO_POSITION) return;
        activity.showPlaylistOptions(position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvName, tvUrl;
        View btnOptions;

        public ViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tvPlaylistName);
            tvUrl = itemView.findViewById(R.id.tvPlaylistUrl);
            btnOptions = itemView.findViewById(R.id.btnPlaylistOptions);
        }
    }
}
