/*
 * Lets a RecyclerView adapter tie a click to the item and position it held when the row was bound,
 * then forwards both with the view to a static handler. Selector 0 expects a UnifiedAdminAdapter
 * and a Channel for deletion. Any other value expects an AdminUserGroupAdapter and a UserGroup to
 * toggle expansion.
 */
package com.prisario.livetv;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.livetv.AdminSourceListActivity.UnifiedAdminAdapter;

// Forwards a click on an adapter item at a position to the handler chosen by selector.
public final class PositionClickListener implements View.OnClickListener {
    public final int selector;
    public final RecyclerView.Adapter owner;
    public final Object item;
    /**
     * The position captured at construction is not recomputed at click time, so it stays the bound
     * value even if items move later.
     */
    public final int position;

    public PositionClickListener(RecyclerView.Adapter owner, Object obj, int position, int selector) {
        this.selector = selector;
        this.owner = owner;
        this.item = obj;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        switch (selector) {
            case 0:
                UnifiedAdminAdapter.onChannelDeleteClick((UnifiedAdminAdapter) owner, (Channel) item, position, view);
                return;
            default:
                AdminUserGroupAdapter.invokeToggleExpanded((AdminUserGroupAdapter) owner, (UserGroup) item, position, view);
                return;
        }
    }
}
