/*
 * Attaches an action to a header button of the unified admin adapter. A click passes the adapter
 * and view to onAddSourceClick for selector 0, or to onClearHomeClick for any other value.
 */
package com.prisario.livetv;

import android.view.View;

import com.prisario.livetv.AdminSourceListActivity.UnifiedAdminAdapter;

// Forwards adapter header clicks to the handler chosen by selector.
public final class UnifiedAdapterClickListener implements View.OnClickListener {
    public final int selector;
    public final UnifiedAdminAdapter adapter;

    public UnifiedAdapterClickListener(UnifiedAdminAdapter unifiedAdminAdapter, int selector) {
        this.selector = selector;
        this.adapter = unifiedAdminAdapter;
    }

    @Override
    public final void onClick(View view) {
        switch (selector) {
            case 0:
                UnifiedAdminAdapter.onAddSourceClick(adapter, view);
                return;
            default:
                UnifiedAdminAdapter.onClearHomeClick(adapter, view);
                return;
        }
    }
}
