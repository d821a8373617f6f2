/*
 * Forwards checkbox state changes to one of two static handlers on AdminSourceListActivity,
 * passing the stored activity, the button and its new checked state; kind, fixed at construction,
 * picks the handler.
 */
package com.prisario.livetv;

import android.widget.CompoundButton;

/**
 * {@code OnCheckedChangeListener} for {@code AdminSourceListActivity}'s
 * checkboxes; {@code kind} selects which activity handler is called.
 */
public final class AdminSourceCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final AdminSourceListActivity activity;
    public final int kind;

    public AdminSourceCheckedListener(AdminSourceListActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean checked) {
        // Kind 0 calls onSelectAllToggled; 1 and every other value fall to onSelectAllChecked.
        switch (kind) {
            case 0:
                AdminSourceListActivity.onSelectAllToggled(activity, button, checked);
                return;
            case 1:
            default:
                AdminSourceListActivity.onSelectAllChecked(activity, button, checked);
        }
    }
}
