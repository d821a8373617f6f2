/*
 * Keeps the playback view in step with the player of PlayerActivity: the spinner shows only while
 * buffering, the pause icon is set once ready, and buffering or an error each schedule a
 * prepare-and-play on the activity's hideHandler after 3 seconds.
 */
package com.prisario.livetv;

import android.view.View;

import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;

/**
 * Watches the player that playStreamInternal builds: shows the spinner while buffering, and
 * re-prepares after a long buffering or an error.
 */
class PlaybackListener implements Player.Listener {

    final PlayerActivity activity;

    /**
     * One instance, so removeCallbacks can cancel the timeout it scheduled.
     */
    private final Runnable bufferTimeoutRunnable = new PlayerTaskRunnable(this, 1);

    public PlaybackListener(PlayerActivity activity) {
        this.activity = activity;
    }

    public static void retryPlaybackAfterError(PlaybackListener listener) {
        listener.retryPlaybackAfterError();
    }

    public static void retryPlaybackAfterBufferTimeout(PlaybackListener listener) {
        listener.retryPlaybackAfterBufferTimeout();
    }

    @Override
    public void onPlaybackStateChanged(int state) {
        if (activity.progressBar != null) {
            activity.progressBar.setVisibility(state == Player.STATE_BUFFERING ? View.VISIBLE : View.GONE);
        }
        // Every entry into buffering posts another timeout.
        if (state == Player.STATE_BUFFERING) {
            // Start buffer timeout timer (3 seconds)
            activity.hideHandler.postDelayed(bufferTimeoutRunnable, 3000);
        } else {
            // Leaving buffering within 3 seconds cancels the timeout, so a short stall that
            // recovers is not re-prepared.
            activity.hideHandler.removeCallbacks(bufferTimeoutRunnable);
        }
        if (state == Player.STATE_READY && activity.btnPlayPause != null) {
            activity.btnPlayPause.setImageResource(android.R.drawable.ic_media_pause);
        }
    }

    @Override
    public void onPlayerError(PlaybackException error) {
        // Retry playback after 3 seconds
        activity.hideHandler.postDelayed(new PlayerTaskRunnable(this, 0), 3000);
    }

    private void retryPlaybackAfterError() {
        // The player may already be released when the delay ends; then nothing is retried.
        if (activity.player != null) {
            activity.player.prepare();
            activity.player.play();
        }
    }

    private void retryPlaybackAfterBufferTimeout() {
        if (activity.player != null) {
            // Buffer timeout - retry by re-preparing
            activity.player.prepare();
            activity.player.play();
        }
    }
}
