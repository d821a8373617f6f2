/*
 * Dialog button listener that dispatches a click to one of six static handlers picked by an
 * integer code, passing the dialog and the pressed button's which value. The owner and value are
 * stored untyped and cast in onClick to the types each handler takes. Each code must therefore be
 * paired with matching objects at construction.
 */
package com.prisario.livetv;

import android.content.DialogInterface;
import android.widget.Spinner;

/**
 * Generic dialog click listener
 */
public final class ConfirmDialogClickListener implements DialogInterface.OnClickListener {
    /**
     * Cast to the activity or adapter of the chosen branch. A wrong pairing raises
     * ClassCastException only when the button is pressed, not when the listener is created.
     */
    public final Object owner;
    public final Object value;
    public final int action;

    public ConfirmDialogClickListener(Object owner, Object value, int action) {
        this.action = action;
        this.owner = owner;
        this.value = value;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (action) {
            case 0:
                AdminPlanRequestsActivity.RequestAdapter.onDeleteConfirmed(
                    (AdminPlanRequestsActivity.RequestAdapter) owner, (String) value, dialog, which);
                break;
            case 1:
                AdminHomePreviewActivity.onChannelDialogClick(
                    (AdminHomePreviewActivity) owner, (Channel) value, dialog, which);
                break;
            case 2:
                AdminSourceListActivity.onBulkAddConfirmed(
                    (AdminSourceListActivity) owner, (Spinner) value, dialog, which);
                break;
            case 3:
                AdminSourceListActivity.onConfirmDeleteChannel(
                    (AdminSourceListActivity) owner, (Channel) value, dialog, which);
                break;
            case 4:
                PlaylistActivity.onUpdateDialogClick(
                    (PlaylistActivity) owner, (UpdateResponse) value, dialog, which);
                break;
            // Any code other than 0 to 4 ends up here. It needs a SlappScreen owner and an
            // UpdateResponse value.
            default:
                SlappScreen.onUpdateDialogClick(
                    (SlappScreen) owner, (UpdateResponse) value, dialog, which);
                break;
        }
    }
}
