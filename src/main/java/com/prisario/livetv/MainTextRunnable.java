/*
 * Runnable that applies one of two MainActivity operations to a stored TextView: fadeOutView for
 * action 0, hideView for every other code.
 */
package com.prisario.livetv;

import android.widget.TextView;

/**
 * Runnable for text view operations
 */
public final class MainTextRunnable implements Runnable {
    public final TextView view;
    public final int action;

    public MainTextRunnable(TextView view, int action) {
        this.action = action;
        this.view = view;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0:
                MainActivity.fadeOutView(view);
                break;
            // Any nonzero code selects hideView.
            default:
                MainActivity.hideView(view);
                break;
        }
    }
}
