/*
 * Success listener for the plan-request screen. When the task succeeds, it passes the activity and
 * the result to the delete handler for action 0, or to the clear-all handler for any other code.
 */
package com.prisario.livetv;

import com.google.android.gms.tasks.OnSuccessListener;

/**
 * Success listener for plan requests
 */
public final class PlanRequestSuccessListener implements OnSuccessListener {
    public final AdminPlanRequestsActivity activity;
    public final int action;

    public PlanRequestSuccessListener(AdminPlanRequestsActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onSuccess(Object result) {
        switch (action) {
            case 0:
                AdminPlanRequestsActivity.onDeleteSuccess(
                    activity, (Void) result);
                break;
            default:
                AdminPlanRequestsActivity.onClearAllSuccess(
                    activity, (Void) result);
                break;
        }
    }
}
