/*
 * Stateless focus listener that forwards each focus gain or loss, with its view, to
 * ChannelAdapter.animateItemSelection.
 */
package com.prisario.livetv;

import android.view.View;

/**
 * Simple focus change listener
 */
public final class ChannelFocusListener implements View.OnFocusChangeListener {
    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        ChannelAdapter.animateItemSelection(v, hasFocus);
    }
}
