/*
 * Click listener for the playlist-channels screen. It passes the activity and clicked view to
 * onBackClicked for action 0, or to onSearchClicked for any other code.
 */
package com.prisario.livetv;

import android.view.View;

/**
 * Click listener wrapper for multiple actions
 */
public final class PlaylistChannelsClickListener implements View.OnClickListener {
    public final PlaylistChannelsActivity activity;
    public final int action;

    public PlaylistChannelsClickListener(PlaylistChannelsActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0:
                PlaylistChannelsActivity.onBackClicked(activity, v);
                break;
            // Any nonzero code, not only 1, goes to the search handler.
            default:
                PlaylistChannelsActivity.onSearchClicked(activity, v);
                break;
        }
    }
}
