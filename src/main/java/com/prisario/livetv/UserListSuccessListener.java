/*
 * Success listener that reports a finished user-list task to one of six AdminUserListActivity
 * callbacks chosen by action code. Codes 0 to 4 map to approved, deleted, deactivated, trial
 * granted and all deleted. Any other code goes to date extended.
 */
package com.prisario.livetv;

import com.google.android.gms.tasks.OnSuccessListener;

/**
 * Success listener for Firebase operations
 */
public final class UserListSuccessListener implements OnSuccessListener {
    public final AdminUserListActivity activity;
    public final int action;

    public UserListSuccessListener(AdminUserListActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onSuccess(Object result) {
        switch (action) {
            case 0:
                AdminUserListActivity.onUserApproved(activity, (Void) result);
                break;
            case 1:
                AdminUserListActivity.onUserDeleted(activity, (Void) result);
                break;
            case 2:
                AdminUserListActivity.onUserDeactivated(activity, (Void) result);
                break;
            case 3:
                AdminUserListActivity.onTrialGranted(activity, (Void) result);
                break;
            case 4:
                AdminUserListActivity.onAllUsersDeleted(activity, (Void) result);
                break;
            // Reached by code 5 and by any other value outside 0 to 4.
            default:
                AdminUserListActivity.onDateExtended(activity, (Void) result);
                break;
        }
    }
}
