/*
 * Runnable that shows one of two outcomes on the playlist-channels screen by passing the stored
 * activity to a static method. Action 0 calls showLoadedChannels; any other code calls
 * showLoadError.
 */
package com.prisario.livetv;

/**
 * Runnable for playlist channel screen updates
 */
public final class PlaylistChannelsRunnable implements Runnable {
    public final PlaylistChannelsActivity activity;
    public final int action;

    public PlaylistChannelsRunnable(PlaylistChannelsActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0:
                PlaylistChannelsActivity.showLoadedChannels(activity);
                break;
            default:
                // Every nonzero code is treated as a load failure.
                PlaylistChannelsActivity.showLoadError(activity);
                break;
        }
    }
}
