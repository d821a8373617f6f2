/*
 * Runnable that calls one of two PlaybackListener retry methods on a stored listener. Action 0
 * calls the after-error retry; any other code calls the buffer-timeout retry.
 */
package com.prisario.livetv;

/**
 * Runnable for retry operations
 */
public final class PlayerTaskRunnable implements Runnable {
    public final PlaybackListener owner;
    public final int action;

    public PlayerTaskRunnable(PlaybackListener owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0:
                PlaybackListener.retryPlaybackAfterError(owner);
                break;
            default:
                PlaybackListener.retryPlaybackAfterBufferTimeout(owner);
                break;
        }
    }
}
