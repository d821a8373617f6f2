/*
 * Serves three click sources through one class. It holds a target and two extra Objects whose
 * types depend on the selector, and casts them when the click arrives. Selector 0 expects an
 * adapter, a Channel and its ChannelVH holder. Selector 1 expects a PaymentActivity and two
 * Strings. Any other value expects a PlaylistAdapter, its ViewHolder and a PlaylistModel. A
 * mismatch throws ClassCastException at click time, not at construction.
 */
package com.prisario.livetv;

import android.view.View;

import com.prisario.livetv.AdminSourceListActivity.UnifiedAdminAdapter;

// Forwards view clicks with two extra arguments to the handler chosen by selector.
public final class ClickDispatcher implements View.OnClickListener {
    public final int selector;
    public final Object target;
    public final Object second;
    public final Object third;

    public ClickDispatcher(Object target, Object second, Object third, int selector) {
        this.selector = selector;
        this.target = target;
        this.second = second;
        this.third = third;
    }

    @Override
    public final void onClick(View view) {
        switch (selector) {
            case 0:
                UnifiedAdminAdapter.onChannelRowClick((UnifiedAdminAdapter) target, (Channel) second, (UnifiedAdminAdapter.ChannelVH) third, view);
                return;
            case 1:
                PaymentActivity.onWhatsAppClick((PaymentActivity) target, (String) second, (String) third, view);
                return;
            default:
                PlaylistAdapter.handlePlaylistClick((PlaylistAdapter) target, (PlaylistAdapter.ViewHolder) second, (PlaylistModel) third, view);
                return;
        }
    }
}
