package com.prisario.livetv;

/**
 * Runnable for retry operations
 */
public final class PlayerTaskRunnable implements Runnable {
    public final PlayerActivity$1 owner;
    public final int action;

    public PlayerTaskRunnable(PlayerActivity$1 owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void run() {
        // Action 0 retries after a playback error; every other value retries after a buffering
        // timeout.
        switch (action) {
            case 0:
                PlayerActivity$1.retryPlaybackAfterError(owner);
                break;
            default:
                PlayerActivity$1.retryPlaybackAfterBufferTimeout(owner);
                break;
        }
    }
}
