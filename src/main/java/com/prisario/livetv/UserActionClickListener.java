/*
 * Click listener for the action buttons of one user row. The stored adapter and user, plus the
 * clicked view, go to AdminUserAdapter's approve (0), trial (1), edit expiry (2), delete (3), or
 * reset devices handler for any other code.
 */
package com.prisario.livetv;

import android.view.View;

/**
 * Click listener for user actions
 */
public final class UserActionClickListener implements View.OnClickListener {
    public final AdminUserAdapter adapter;
    /**
     * Bound at construction, so a reused row keeps acting on this user until it receives a new
     * listener.
     */
    public final User user;
    public final int action;

    public UserActionClickListener(AdminUserAdapter adapter, User user, int action) {
        this.action = action;
        this.adapter = adapter;
        this.user = user;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0:
                AdminUserAdapter.invokeApproveClick(adapter, user, view);
                break;
            case 1:
                AdminUserAdapter.invokeTrialClick(adapter, user, view);
                break;
            case 2:
                AdminUserAdapter.invokeEditExpiryClick(adapter, user, view);
                break;
            case 3:
                AdminUserAdapter.invokeDeleteClick(adapter, user, view);
                break;
            // Any code other than 0 to 3 resets devices, so a mistyped code triggers that action.
            default:
                AdminUserAdapter.invokeResetDevicesClick(adapter, user, view);
                break;
        }
    }
}
