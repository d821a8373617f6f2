/*
 * Holds the player activity, the Channel shown and the Dialog showing it, so a button inside that
 * dialog can act on the channel and the dialog together. Selector 0 calls the stream URL copy
 * handler and any other value calls the logo URL copy handler.
 */
package com.prisario.livetv;

import android.app.Dialog;
import android.view.View;

// Forwards channel info dialog clicks to the handler chosen by selector.
public final class PlayerChannelClickListener implements View.OnClickListener {
    public final int selector;
    public final PlayerActivity target;
    public final Channel channel;
    public final Dialog dialog;

    public PlayerChannelClickListener(PlayerActivity playerActivity, Channel channel, Dialog dialog, int selector) {
        this.selector = selector;
        this.target = playerActivity;
        this.channel = channel;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        switch (selector) {
            case 0:
                PlayerActivity.copyStreamUrlClick(target, channel, dialog, view);
                return;
            default:
                PlayerActivity.copyLogoUrlClick(target, channel, dialog, view);
                return;
        }
    }
}
