/*
 * Dialog listener for the user list's delete-all steps. It passes the activity, dialog and which
 * value to showFinalDeleteWarning for action 0, or to confirmDeleteAll for any other code.
 */
package com.prisario.livetv;

import android.content.DialogInterface;

/**
 * Dialog click listener for delete confirmation
 */
public final class UserListDialogClickListener implements DialogInterface.OnClickListener {
    /**
     * No user is stored, so both branches work on the list as a whole through the activity.
     */
    public final AdminUserListActivity activity;
    public final int action;

    public UserListDialogClickListener(AdminUserListActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (action) {
            case 0:
                AdminUserListActivity.showFinalDeleteWarning(activity, dialog, which);
                break;
            default:
                AdminUserListActivity.confirmDeleteAll(activity, dialog, which);
                break;
        }
    }
}
