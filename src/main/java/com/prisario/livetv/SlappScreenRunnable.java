/*
 * Runnable that moves the SlappScreen flow forward by passing the stored screen to a static
 * method. Action 0 calls goToNextScreen; any other code calls startUpdateCheck.
 */
package com.prisario.livetv;

/**
 * Runnable for screen operations
 */
public final class SlappScreenRunnable implements Runnable {
    public final SlappScreen screen;
    public final int action;

    public SlappScreenRunnable(SlappScreen screen, int action) {
        this.action = action;
        this.screen = screen;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0:
                SlappScreen.goToNextScreen(screen);
                break;
            // Every nonzero code starts the update check.
            default:
                SlappScreen.startUpdateCheck(screen);
                break;
        }
    }
}
