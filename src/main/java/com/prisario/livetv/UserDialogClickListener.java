/*
 * Dialog listener bound to one user. It forwards a dialog click and its which value to
 * AdminUserListActivity: delete confirmation for action 0, option selection for any other code.
 */
package com.prisario.livetv;

import android.content.DialogInterface;

/**
 * Dialog click listener for user actions
 */
public final class UserDialogClickListener implements DialogInterface.OnClickListener {
    public final AdminUserListActivity activity;
    public final User user;
    public final int action;

    public UserDialogClickListener(AdminUserListActivity activity, User user, int action) {
        this.action = action;
        this.activity = activity;
        this.user = user;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (action) {
            case 0:
                AdminUserListActivity.onDeleteConfirmed(activity, user, dialog, which);
                break;
            default:
                // which is passed through unchanged, so the handler decides what the chosen index
                // or button means.
                AdminUserListActivity.onOptionSelected(activity, user, dialog, which);
                break;
        }
    }
}
