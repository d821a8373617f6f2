/*
 * Adapts ChannelAdapter's channel-click and favourite-click callbacks to static FavoritesActivity
 * methods, passing the held activity first. A channel click also forwards the position; a
 * favourite click forwards only the channel.
 */
package com.prisario.livetv;

/**
 * Click handler for favorites
 */
public final class FavoritesClickHandler implements ChannelAdapter.OnChannelClickListener, 
                                   ChannelAdapter.OnFavoriteClickListener {
    public final FavoritesActivity activity;

    public FavoritesClickHandler(FavoritesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChannelClick(Channel channel, int position) {
        FavoritesActivity.handleItemOpen(activity, channel, position);
    }

    @Override
    public void onFavoriteClick(Channel channel) {
        FavoritesActivity.handleFavoriteRemoved(activity, channel);
    }
}
