/*
 * Click listener for the options in a playlist action dialog. It hands the activity, the androidx
 * AlertDialog and the clicked view to the edit handler for action 0, the folder handler for 1, and
 * the advanced-settings handler for any other code.
 */
package com.prisario.livetv;

import androidx.appcompat.app.AlertDialog;

import android.view.View;

/**
 * Click listener for playlist action items (edit, folder, advanced settings)
 */
public final class PlaylistActionClickListener implements View.OnClickListener {
    public final PlaylistActivity activity;
    /**
     * Named item but typed as the androidx AlertDialog. Every branch passes it to its handler.
     */
    public final AlertDialog item;
    public final int action;

    public PlaylistActionClickListener(PlaylistActivity activity, AlertDialog item, int action) {
        this.action = action;
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0:
                PlaylistActivity.onEditOptionClick(activity, item, v);
                break;
            case 1:
                PlaylistActivity.onFolderOptionClick(activity, item, v);
                break;
            default:
                PlaylistActivity.onAdvancedOptionClick(activity, item, v);
                break;
        }
    }
}
