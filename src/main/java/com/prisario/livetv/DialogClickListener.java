/*
 * View click listener that passes a stored Dialog and the clicked view to one of two static
 * handlers. Action 0 calls AdminSourceListActivity; any other value calls PlayerActivity.
 */
package com.prisario.livetv;

import android.app.Dialog;
import android.view.View;

/**
 * Click listener that passes a dialog to its handler
 */
public final class DialogClickListener implements View.OnClickListener {
    /**
     * Captured at construction, so the handler always receives this exact dialog regardless of
     * which view fired.
     */
    public final Dialog dialog;
    public final int action;

    public DialogClickListener(Dialog dialog, int action) {
        this.action = action;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0:
                AdminSourceListActivity.dismissDialogClick(dialog, v);
                break;
            default:
                PlayerActivity.onDialogCloseClick(dialog, v);
                break;
        }
    }
}
