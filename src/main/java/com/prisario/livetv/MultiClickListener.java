/*
 * Shared click listener serving thirteen handlers. An action code chosen at construction picks one
 * static handler, and the untyped target is cast to that handler's class before the call. Codes 0
 * to 11 each map to one branch; any other code goes to MusicActivity's play-all handler. Code 2 is
 * the only branch whose target is a dialog rather than an activity or adapter.
 */
package com.prisario.livetv;

import android.app.AlertDialog;
import android.view.View;

public final class MultiClickListener implements View.OnClickListener {
    public final int action;
    /**
     * Declared as Object so one class can serve every screen. The cast in each branch is where a
     * wrong target-and-code pairing fails, throwing ClassCastException at click time.
     */
    public final Object target;

    public MultiClickListener(Object target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0: // AdminSubscriptionsActivity.SubAdapter
                AdminSubscriptionsActivity.SubAdapter.invokeEditClick((AdminSubscriptionsActivity.SubAdapter) target, v);
                break;
            case 1: // AdminChannelListActivity
                AdminChannelListActivity.onAddClicked((AdminChannelListActivity) target, v);
                break;
            // The target here is android.app.AlertDialog. It goes to a static dismiss helper on
            // AdminChannelListActivity, not to an activity instance.
            case 2: // AlertDialog
                AdminChannelListActivity.dismissDialog((AlertDialog) target, v);
                break;
            case 3: // AdminLicenseActivity
                AdminLicenseActivity.onGenerateKeyClick((AdminLicenseActivity) target, v);
                break;
            case 4: // AdminLoginActivity
                AdminLoginActivity.onLoginClick((AdminLoginActivity) target, v);
                break;
            case 5: // AdminNoticeActivity
                AdminNoticeActivity.onUpdateClick((AdminNoticeActivity) target, v);
                break;
            case 6: // AdminPlanRequestsActivity
                AdminPlanRequestsActivity.onClearAllClick((AdminPlanRequestsActivity) target, v);
                break;
            case 7: // AdminTrialLicenseActivity
                AdminTrialLicenseActivity.invokeGenerateKey((AdminTrialLicenseActivity) target, v);
                break;
            case 8: // AdminUserListActivity
                AdminUserListActivity.onDeleteAllClick((AdminUserListActivity) target, v);
                break;
            case 9: // AdminWebOptionActivity
                AdminWebOptionActivity.onSaveClick((AdminWebOptionActivity) target, v);
                break;
            case 10: // FavoritesActivity
                FavoritesActivity.handleBackPressed((FavoritesActivity) target, v);
                break;
            case 11: // LicenseActivationActivity
                LicenseActivationActivity.onActivateClick((LicenseActivationActivity) target, v);
                break;
            // Catches every code from 12 upward and every negative code.
            default: // MusicActivity
                MusicActivity.onPlayAllClick((MusicActivity) target, v);
                break;
        }
    }
}
