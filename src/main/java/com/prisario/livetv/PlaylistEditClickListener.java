/*
 * Click listener for a playlist edit dialog. It passes the activity, input field, dialog and
 * clicked view to onDialogSaveClick for action 0, or to onDialogAddClick for any other code.
 * Because the EditText itself is held rather than its text, the handler gets the field as it
 * stands at click time.
 */
package com.prisario.livetv;

import androidx.appcompat.app.AlertDialog;

import android.view.View;
import android.widget.EditText;

/**
 * Click listener for playlist edit/save action
 */
public final class PlaylistEditClickListener implements View.OnClickListener {
    public final PlaylistActivity activity;
    /**
     * The same field object the user types into, not a copy of its contents.
     */
    public final EditText input;
    public final AlertDialog item;
    public final int action;

    public PlaylistEditClickListener(PlaylistActivity activity, EditText input, 
                                      AlertDialog item, int action) {
        this.action = action;
        this.activity = activity;
        this.input = input;
        this.item = item;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0:
                PlaylistActivity.onDialogSaveClick(activity, input, item, v);
                break;
            default:
                PlaylistActivity.onDialogAddClick(activity, input, item, v);
                break;
        }
    }
}
