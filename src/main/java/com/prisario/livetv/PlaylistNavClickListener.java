/*
 * Click listener for the playlist screen's navigation controls. Action 0 goes to back, 1 to add, 2
 * to refresh, and any other code to the menu handler; each handler receives the activity and the
 * view.
 */
package com.prisario.livetv;

import android.view.View;

/**
 * Simple click listener wrapper
 */
public final class PlaylistNavClickListener implements View.OnClickListener {
    public final PlaylistActivity activity;
    public final int action;

    public PlaylistNavClickListener(PlaylistActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0:
                PlaylistActivity.onBackClick(activity, v);
                break;
            case 1:
                PlaylistActivity.onAddClick(activity, v);
                break;
            case 2:
                PlaylistActivity.onRefreshClick(activity, v);
                break;
            // Codes from 3 upward, and all negative codes, open the menu handler.
            default:
                PlaylistActivity.onMenuClick(activity, v);
                break;
        }
    }
}
