/*
 * Click listener for one channel item that calls either the favourite handler or the channel
 * handler on ChannelAdapter, passing the position, view, channel and adapter. The constructor used
 * decides which handler runs. Both constructors take the same three values and differ only in
 * parameter order.
 */
package com.prisario.livetv;

import android.view.View;

/**
 * Click listener for channel item actions
 */
public final class ChannelItemClickListener implements View.OnClickListener {
    public final ChannelAdapter adapter;
    public final Channel channel;
    public final int position;
    public final int action;

    /**
     * The (channel, position) order sets action 0, which selects the favourite handler.
     */
    public ChannelItemClickListener(ChannelAdapter adapter, Channel channel, 
                                     int position) {
        this.action = 0;
        this.adapter = adapter;
        this.channel = channel;
        this.position = position;
    }

    /**
     * The (position, channel) order sets action 1, which selects the channel handler. Swapping the
     * arguments at a call site silently swaps the behaviour.
     */
    public ChannelItemClickListener(ChannelAdapter adapter, int position, 
                                     Channel channel) {
        this.action = 1;
        this.adapter = adapter;
        this.position = position;
        this.channel = channel;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0:
                ChannelAdapter.handleFavoriteClick(
                    position, v, channel, adapter);
                break;
            // Only action 1 can reach this branch, because neither constructor sets any other
            // value.
            default:
                ChannelAdapter.handleChannelClick(
                    position, v, channel, adapter);
                break;
        }
    }
}
