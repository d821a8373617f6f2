/*
 * Maps player control buttons to static PlayerActivity handlers through a selector set at
 * construction, passing the activity and the clicked view.
 */
package com.prisario.livetv;

import android.view.View;

// Forwards PlayerActivity clicks to the handler chosen by selector.
public final class PlayerClickListener implements View.OnClickListener {
    public final int selector;
    public final PlayerActivity target;

    public PlayerClickListener(PlayerActivity playerActivity, int selector) {
        this.selector = selector;
        this.target = playerActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (selector) {
            case 0:
                PlayerActivity.onPlayPauseClick(target, view);
                return;
            case 1:
                PlayerActivity.onNextClick(target, view);
                return;
            case 2:
                PlayerActivity.onPrevClick(target, view);
                return;
            case 3:
                PlayerActivity.onViewAllClick(target, view);
                return;
            // Selectors 0 to 3 are play/pause, next, previous and view-all; 4, and any other
            // unlisted value, opens the info handler.
            default:
                PlayerActivity.onInfoClick(target, view);
                return;
        }
    }
}
