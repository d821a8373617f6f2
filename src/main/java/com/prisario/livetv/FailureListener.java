package com.prisario.livetv;

import com.google.android.gms.tasks.OnFailureListener;

/**
 * OnFailureListener that forwards a task's exception to the handler
 * selected by {@code kind}; {@code target} is cast to the matching type.
 */
public final class FailureListener implements OnFailureListener {
    public final Object target;
    public final int kind;

    public FailureListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onFailure(Exception e) {
        // target must be the type cast for its kind, or a ClassCastException is thrown inside the
        // failure callback. Any kind other than 0 or 1 goes to onDeleteFailed.
        switch (kind) {
            case 0:
                PlanRequestSender.onSendFailed((PlanRequestSender) target, e);
                return;
            case 1:
                AdminPlanRequestsActivity.onApproveFailure((AdminPlanRequestsActivity) target, e);
                return;
            default:
                AdminUserListActivity.onDeleteFailed((AdminUserListActivity) target, e);
                return;
        }
    }
}
