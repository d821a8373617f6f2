/*
 * Click listener holding an androidx AlertDialog that routes a click to one of four static
 * PlaylistActivity dialog handlers: cancel (0), close (1), dismiss (2), or back for any other
 * code. No activity is held, so each handler receives only the dialog and the view.
 */
package com.prisario.livetv;

import androidx.appcompat.app.AlertDialog;

import android.view.View;

/**
 * Simple click listener wrapper
 */
public final class PlaylistClickListener implements View.OnClickListener {
    public final AlertDialog item;
    public final int action;

    public PlaylistClickListener(AlertDialog item, int action) {
        this.action = action;
        this.item = item;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0:
                PlaylistActivity.onDialogCancelClick(item, v);
                break;
            case 1:
                PlaylistActivity.onDialogCloseClick(item, v);
                break;
            case 2:
                PlaylistActivity.onDialogDismissClick(item, v);
                break;
            default:
                PlaylistActivity.onDialogBackClick(item, v);
                break;
        }
    }
}
