/*
 * Forwards a click to one of seven static MainActivity handlers, passing the stored activity and
 * the clicked view; each instance serves one view role, chosen by the kind given to the
 * constructor.
 */
package com.prisario.livetv;

import android.view.View;

/**
 * Click listener for {@code MainActivity}'s views; {@code kind} selects
 * which activity handler receives the click.
 */
public final class MainActivityClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final int kind;

    public MainActivityClickListener(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Kinds 0 to 5 map one-to-one to the cases below; 6 and any out-of-range value, negatives
        // included, reach onDownloadButtonClick, so no kind is rejected and a wrong kind still
        // calls a handler.
        switch (kind) {
            case 0:
                MainActivity.hideNotice(activity, view);
                return;
            case 1:
                MainActivity.signOut(activity, view);
                return;
            case 2:
                MainActivity.showAllCategories(activity, view);
                return;
            case 3:
                MainActivity.openPlaylists(activity, view);
                return;
            case 4:
                MainActivity.openFavorites(activity, view);
                return;
            case 5:
                MainActivity.onDownloadClick(activity, view);
                return;
            case 6:
            default:
                MainActivity.onDownloadButtonClick(activity, view);
        }
    }
}
