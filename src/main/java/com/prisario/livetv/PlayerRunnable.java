/*
 * Wraps two argument-free PlayerActivity tasks as a Runnable: selector 0 runs
 * invokeJumpToBufferedChannel and any other value runs hideOverlays.
 */
package com.prisario.livetv;

// Runs the PlayerActivity task chosen by selector.
public final class PlayerRunnable implements Runnable {
    public final int selector;
    public final PlayerActivity target;

    public PlayerRunnable(PlayerActivity playerActivity, int selector) {
        this.selector = selector;
        this.target = playerActivity;
    }

    @Override
    public final void run() {
        switch (selector) {
            case 0:
                PlayerActivity.invokeJumpToBufferedChannel(target);
                return;
            default:
                PlayerActivity.hideOverlays(target);
                return;
        }
    }
}
