/*
 * Runnable that carries an int and, when run, hands it to one of two callbacks chosen by action
 * code. Code 0 goes to AdminDashboardActivity$1.showSyncComplete; any other code goes to
 * MainActivity.updateDownloadProgress.
 */
package com.prisario.livetv;

/**
 * Runnable passing an int value to a dashboard or main activity callback
 */
public final class DashboardTaskRunnable implements Runnable {
    public final Object owner;
    public final int action;
    public final int value;

    /**
     * Takes its parameters in the order value, action, owner. owner must be of the type the
     * selected branch casts to.
     */
    public DashboardTaskRunnable(int value, int action, Object owner) {
        this.action = action;
        this.owner = owner;
        this.value = value;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0:
                AdminDashboardActivity$1.showSyncComplete((AdminDashboardActivity$1) owner, value);
                break;
            default:
                MainActivity.updateDownloadProgress((MainActivity) owner, value);
                break;
        }
    }
}
