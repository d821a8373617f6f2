/*
 * Captures the admin source list adapter and one Channel, so that a row's buttons act on that
 * channel when clicked. A click hands adapter, channel and view to a static UnifiedAdminAdapter
 * method: selector 0 calls the play handler and any other value calls the add handler.
 */
package com.prisario.livetv;

import android.view.View;

// Forwards channel button clicks in the admin source list to the handler chosen by selector.
public final class AdminSourceClickListener implements View.OnClickListener {
    public final int selector;
    public final AdminSourceListActivity.UnifiedAdminAdapter adapter;
    public final Channel channel;

    public AdminSourceClickListener(AdminSourceListActivity.UnifiedAdminAdapter unifiedAdminAdapter, Channel channel, int selector) {
        this.selector = selector;
        this.adapter = unifiedAdminAdapter;
        this.channel = channel;
    }

    @Override
    public final void onClick(View view) {
        switch (selector) {
            case 0:
                AdminSourceListActivity.UnifiedAdminAdapter.onChannelPlayClick(adapter, channel, view);
                return;
            default:
                AdminSourceListActivity.UnifiedAdminAdapter.onChannelAddClick(adapter, channel, view);
                return;
        }
    }
}
