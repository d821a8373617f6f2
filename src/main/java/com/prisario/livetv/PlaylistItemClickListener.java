/*
 * Click listener for one playlist row. The constructor used decides whether PlaylistActivity's
 * play handler or edit handler runs, and either one receives the row position, view, activity and
 * dialog. Both constructors take the same types and differ only in argument order.
 */
package com.prisario.livetv;

import androidx.appcompat.app.AlertDialog;

import android.view.View;

/**
 * Click listener for playlist items - handles play or edit action
 */
public final class PlaylistItemClickListener implements View.OnClickListener {
    public final PlaylistActivity activity;
    public final AlertDialog item;
    public final int position;
    public final int action;

    /**
     * The (position, item) order sets action 1, which selects the edit handler.
     */
    public PlaylistItemClickListener(PlaylistActivity activity, int position, AlertDialog item) {
        this.action = 1;
        this.activity = activity;
        this.position = position;
        this.item = item;
    }

    /**
     * The (item, position) order sets action 0, which selects the play handler.
     */
    public PlaylistItemClickListener(PlaylistActivity activity, AlertDialog item, int position) {
        this.action = 0;
        this.activity = activity;
        this.item = item;
        this.position = position;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0:
                PlaylistActivity.onPlayItemClick(position, v, activity, item);
                break;
            // Only action 1 can arrive here, because no constructor sets any other value.
            default:
                PlaylistActivity.onEditItemClick(position, v, activity, item);
                break;
        }
    }
}
