/*
 * Click listener for one row of the M3U list. It passes the adapter, channel, row position and
 * view to AdminM3uAdapter's play handler for action 0, or to its delete handler for any other
 * code.
 */
package com.prisario.livetv;

import android.view.View;

/**
 * Click listener for M3U channel items
 */
public final class M3uChannelClickListener implements View.OnClickListener {
    public final AdminM3uAdapter adapter;
    public final Channel channel;
    /**
     * Fixed at construction. It records the row as it was when the listener was created, not as it
     * is when the click happens.
     */
    public final int position;
    public final int action;

    public M3uChannelClickListener(AdminM3uAdapter adapter, Channel channel, 
                                    int position, int action) {
        this.action = action;
        this.adapter = adapter;
        this.channel = channel;
        this.position = position;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0:
                AdminM3uAdapter.onPlayClick(adapter, channel, position, v);
                break;
            default:
                AdminM3uAdapter.onDeleteClick(adapter, channel, position, v);
                break;
        }
    }
}
