/*
 * Routes a dialog button click to a static handler on the screen or adapter that built the dialog.
 * The target is stored as Object and cast according to the selector. Selectors 0 to 4 pick the
 * adapter home-clear, dashboard sync, plan-request clear, source delete and update-dialog
 * handlers. Each handler receives the dialog and the which index that DialogInterface reports for
 * the pressed button.
 */
package com.prisario.livetv;

import android.content.DialogInterface;

import com.prisario.livetv.AdminSourceListActivity.UnifiedAdminAdapter;

// Forwards dialog clicks to the handler chosen by selector.
public final class DialogClickDispatcher implements DialogInterface.OnClickListener {
    public final int selector;
    public final Object target;
    public DialogClickDispatcher(Object target, int selector) {
        this.selector = selector;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (selector) {
            case 0:
                UnifiedAdminAdapter.onHomeClearConfirmed((UnifiedAdminAdapter) target, dialogInterface, which);
                return;
            case 1:
                AdminDashboardActivity.confirmSync((AdminDashboardActivity) target, dialogInterface, which);
                return;
            case 2:
                AdminPlanRequestsActivity.onClearConfirmed((AdminPlanRequestsActivity) target, dialogInterface, which);
                return;
            case 3:
                AdminSourceListActivity.onDeleteSelectedConfirmed((AdminSourceListActivity) target, dialogInterface, which);
                return;
            case 4:
                MainActivity.onUpdateDialogConfirmed((MainActivity) target, dialogInterface, which);
                return;
            // Selector 5, or any value outside 0 to 4, needs a SlappScreen target.
            default:
                SlappScreen.onDialogClick((SlappScreen) target, dialogInterface, which);
                return;
        }
    }
}
