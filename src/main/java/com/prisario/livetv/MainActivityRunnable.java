/*
 * Wraps one of four static MainActivity routines as a Runnable so it can be posted or scheduled;
 * run calls the routine chosen by the constructor's kind, passing the stored activity.
 */
package com.prisario.livetv;

/**
 * {@code Runnable} for {@code MainActivity}; {@code kind} selects which
 * activity method is run.
 */
public final class MainActivityRunnable implements Runnable {
    public final MainActivity activity;
    public final int kind;

    public MainActivityRunnable(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Kind 3 and any value outside 0 to 2 run buildFullList.
        switch (kind) {
            case 0:
                MainActivity.pollDownloadProgress(activity);
                return;
            case 1:
                MainActivity.onFullListRebuilt(activity);
                return;
            case 2:
                MainActivity.runIspCheck(activity);
                return;
            case 3:
            default:
                MainActivity.buildFullList(activity);
        }
    }
}
