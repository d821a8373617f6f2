/*
 * Routes a CompoundButton's change, with the button and its new checked state, to a static
 * UnifiedAdminAdapter handler together with the item the button was bound to. Selector 0 treats
 * the held value as a source Map and reports an active toggle. Any other value treats it as a
 * Channel and reports a selection change. The value is cast at call time, so it must match the
 * selector.
 */
package com.prisario.livetv;

import android.widget.CompoundButton;

import com.prisario.livetv.AdminSourceListActivity.UnifiedAdminAdapter;

import java.util.Map;

// Forwards switch/checkbox changes to the handler chosen by selector.
public final class CheckedChangeDispatcher implements CompoundButton.OnCheckedChangeListener {
    public final int selector;
    public final UnifiedAdminAdapter adapter;
    public final Object value;

    public CheckedChangeDispatcher(UnifiedAdminAdapter unifiedAdminAdapter, Object value, int selector) {
        this.selector = selector;
        this.adapter = unifiedAdminAdapter;
        this.value = value;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        switch (selector) {
            case 0:
                UnifiedAdminAdapter.onSourceActiveChanged(adapter, (Map) value, compoundButton, isChecked);
                return;
            default:
                UnifiedAdminAdapter.onChannelSelectChanged(adapter, (Channel) value, compoundButton, isChecked);
                return;
        }
    }
}
