/*
 * Completion listener that forwards a finished Task, successful or not, together with an untyped
 * target to one of four handlers. Codes 0 to 2 go to the home-preview save, admin login and notice
 * update handlers. Any other code dismisses a dialog through AdminSourceListActivity.
 */
package com.prisario.livetv;

import android.app.Dialog;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Task completion listener
 */
public final class TaskCompleteListener implements OnCompleteListener {
    /**
     * Holds an activity for codes 0 to 2 but a Dialog for the default branch. A wrong pairing
     * throws ClassCastException when the task completes.
     */
    public final Object target;
    public final int action;

    public TaskCompleteListener(Object target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onComplete(Task task) {
        switch (action) {
            case 0:
                AdminHomePreviewActivity.onSaveComplete((AdminHomePreviewActivity) target, task);
                break;
            case 1:
                AdminLoginActivity.onAuthComplete((AdminLoginActivity) target, task);
                break;
            case 2:
                AdminNoticeActivity.onUpdateComplete((AdminNoticeActivity) target, task);
                break;
            default:
                AdminSourceListActivity.dismissDialogOnSuccess((Dialog) target, task);
                break;
        }
    }
}
