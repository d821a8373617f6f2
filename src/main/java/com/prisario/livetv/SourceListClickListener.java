/*
 * Click listener for the source-list admin screen. It picks one of six static
 * AdminSourceListActivity handlers by action code and passes the activity and view. Codes 0 to 4
 * map to home view, cancel selection, bulk add, publish and delete selected.
 */
package com.prisario.livetv;

import android.view.View;

/**
 * Generic click listener for source list actions
 */
public final class SourceListClickListener implements View.OnClickListener {
    public final AdminSourceListActivity activity;
    public final int action;

    public SourceListClickListener(AdminSourceListActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0:
                AdminSourceListActivity.onHomeViewClick(activity, v);
                break;
            case 1:
                AdminSourceListActivity.onCancelSelectionClick(activity, v);
                break;
            case 2:
                AdminSourceListActivity.onBulkAddClick(activity, v);
                break;
            case 3:
                AdminSourceListActivity.onPublishClick(activity, v);
                break;
            case 4:
                AdminSourceListActivity.onDeleteSelectedClick(activity, v);
                break;
            // Every code outside 0 to 4 runs the exit-selection handler rather than failing.
            default:
                AdminSourceListActivity.onExitSelectionClick(activity, v);
                break;
        }
    }
}
