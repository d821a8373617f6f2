/*
 * Bridges ChannelAdapter's channel-click and favourite-click callbacks to static
 * PlaylistChannelsActivity methods. The held activity is always the first argument. Channel clicks
 * also forward the channel and its position; favourite clicks forward only the channel.
 */
package com.prisario.livetv;

/**
 * Click handler for channel items
 */
public final class PlaylistChannelsClickHandler implements ChannelAdapter.OnChannelClickListener, 
                                          ChannelAdapter.OnFavoriteClickListener {
    public final PlaylistChannelsActivity activity;

    public PlaylistChannelsClickHandler(PlaylistChannelsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChannelClick(Channel channel, int position) {
        PlaylistChannelsActivity.onChannelClicked(activity, channel, position);
    }

    @Override
    public void onFavoriteClick(Channel channel) {
        PlaylistChannelsActivity.onFavoriteClicked(activity, channel);
    }
}
