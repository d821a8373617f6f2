/*
 * Serves every dashboard button with one listener class. Each button gets its own instance with a
 * selector, and a click calls the matching static AdminDashboardActivity method with the activity
 * and the clicked view. Selectors 0 to 12 each name one action, for example 0 sources, 10 logout
 * and 12 notices. The default branch opens the home preview.
 */
package com.prisario.livetv;

import android.view.View;

// Forwards dashboard button clicks to the handler chosen by selector.
public final class AdminDashboardClickListener implements View.OnClickListener {
    public final int selector;
    public final AdminDashboardActivity target;

    public AdminDashboardClickListener(AdminDashboardActivity adminDashboardActivity, int selector) {
        this.selector = selector;
        this.target = adminDashboardActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (selector) {
            case 0:
                AdminDashboardActivity.openSources(target, view);
                return;
            case 1:
                AdminDashboardActivity.openWebAdminLink(target, view);
                return;
            case 2:
                AdminDashboardActivity.openUserList(target, view);
                return;
            case 3:
                AdminDashboardActivity.openLicenses(target, view);
                return;
            case 4:
                AdminDashboardActivity.openChannels(target, view);
                return;
            case 5:
                AdminDashboardActivity.openLicenseManager(target, view);
                return;
            case 6:
                AdminDashboardActivity.openOnlineUsers(target, view);
                return;
            case 7:
                AdminDashboardActivity.openTrialLicenses(target, view);
                return;
            case 8:
                AdminDashboardActivity.openExpiredUsers(target, view);
                return;
            case 9:
                AdminDashboardActivity.openApprovedUsers(target, view);
                return;
            case 10:
                AdminDashboardActivity.logout(target, view);
                return;
            case 11:
                AdminDashboardActivity.openPlanRequests(target, view);
                return;
            case 12:
                AdminDashboardActivity.openNotices(target, view);
                return;
            // Any number outside 0 to 12 ends up here; for example, an instance built with 13 or
            // -1 skips every case and calls openHomePreview.
            default:
                AdminDashboardActivity.openHomePreview(target, view);
                return;
        }
    }
}
