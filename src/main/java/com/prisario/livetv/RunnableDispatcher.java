package com.prisario.livetv;

// Runs the task chosen by selector on the given target.
public final class RunnableDispatcher implements Runnable {
    /**
     * Selector 0 expects a DownloadCompleteReceiver target and 1 an AdminSourceListActivity. Any
     * other value treats the target as a User.
     */
    public final int selector;
    public final Object target;
    public RunnableDispatcher(Object target, int selector) {
        this.selector = selector;
        this.target = target;
    }

    @Override
    public final void run() {
        // Casts happen only when run, so a mismatched target and selector fails then, not at
        // construction.
        switch (selector) {
            case 0:
                DownloadCompleteReceiver.handleDownloadComplete((DownloadCompleteReceiver) target);
                return;
            case 1:
                AdminSourceListActivity.onM3uLoadError((AdminSourceListActivity) target);
                return;
            default:
                SignupActivity.postUserToGoogleSheet((User) target);
                return;
        }
    }
}
