/*
 * Binds a source row's data Map to its adapter, so each row button acts on that source. Clicks go
 * to static UnifiedAdminAdapter handlers with the adapter, the map and the view. Selector 0 edits,
 * 1 deletes, and any other value loads the source.
 */
package com.prisario.livetv;

import android.view.View;

import com.prisario.livetv.AdminSourceListActivity.UnifiedAdminAdapter;

import java.util.Map;

// Forwards source row clicks to the handler chosen by selector.
public final class MapClickDispatcher implements View.OnClickListener {
    public final int selector;
    public final UnifiedAdminAdapter adapter;
    /**
     * This is the same Map object passed in, so the handler sees any change made to it before the
     * click.
     */
    public final Map map;

    public MapClickDispatcher(UnifiedAdminAdapter unifiedAdminAdapter, Map map, int selector) {
        this.selector = selector;
        this.adapter = unifiedAdminAdapter;
        this.map = map;
    }

    @Override
    public final void onClick(View view) {
        switch (selector) {
            case 0:
                UnifiedAdminAdapter.onSourceEditClick(adapter, map, view);
                return;
            case 1:
                UnifiedAdminAdapter.onSourceDeleteClick(adapter, map, view);
                return;
            default:
                UnifiedAdminAdapter.onSourceLoadClick(adapter, map, view);
                return;
        }
    }
}
