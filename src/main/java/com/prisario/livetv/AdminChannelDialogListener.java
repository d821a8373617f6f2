/*
 * Binds an AdminChannelListActivity to the Channel a dialog concerns. On a dialog click it passes
 * both, plus the dialog and the which index, to one of two static handlers. Selector 0 goes to the
 * edit/delete choice handler, and any other value goes to the delete confirmation handler.
 */
package com.prisario.livetv;

import android.content.DialogInterface;

// Forwards channel dialog clicks to the handler chosen by selector.
public final class AdminChannelDialogListener implements DialogInterface.OnClickListener {
    public final AdminChannelListActivity target;
    public final Channel channel;
    public final int selector;

    public AdminChannelDialogListener(AdminChannelListActivity adminChannelListActivity, Channel channel, int selector) {
        this.selector = selector;
        this.target = adminChannelListActivity;
        this.channel = channel;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (selector) {
            case 0:
                AdminChannelListActivity.onEditDeleteChosen(target, channel, dialogInterface, which);
                return;
            default:
                AdminChannelListActivity.onDeleteConfirmed(target, channel, dialogInterface, which);
                return;
        }
    }
}
