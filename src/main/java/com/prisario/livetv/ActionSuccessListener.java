/*
 * Routes a task's success callback to one of three static admin-activity handlers. The constructor
 * fixes the target, payload and kind, and onSuccess casts the target, payload and result to the
 * types the chosen handler expects.
 */
package com.prisario.livetv;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnSuccessListener;

/**
 * OnSuccessListener that forwards a task's result, together with the stored
 * payload, to the admin activity handler selected by {@code kind}.
 */
public final class ActionSuccessListener implements OnSuccessListener {
    public final int kind;
    public final AppCompatActivity target;
    public final Object payload;

    public ActionSuccessListener(AppCompatActivity target, Object payload, int kind) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void onSuccess(Object result) {
        // Any kind other than 0 or 1 goes to the user handler. A target or payload of the wrong
        // type throws ClassCastException. Because the result is cast to Void, only a null result
        // passes.
        switch (kind) {
            case 0:
                AdminSourceListActivity.onChannelDeleted((AdminSourceListActivity) target, (Channel) payload, (Void) result);
                return;
            case 1:
                AdminTrialLicenseActivity.invokeTrialKeyGenerated((AdminTrialLicenseActivity) target, (String) payload, (Void) result);
                return;
            case 2:
            default:
                AdminUserListActivity.onDeviceLimitsReset((AdminUserListActivity) target, (User) payload, (Void) result);
        }
    }
}
