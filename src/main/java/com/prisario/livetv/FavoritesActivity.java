/*
 * Shows the saved favorites in a three-column grid through a non-player ChannelAdapter, with an
 * empty-state text when there are none. favoriteList is the same list object given to the adapter,
 * so loadFavorites refills it in place and then notifies. Tapping a star removes that favorite
 * from storage and reloads. Tapping a channel copies the list into DataHolder and starts
 * PlayerActivity at that position.
 */
package com.prisario.livetv;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class FavoritesActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private TextView tvEmpty;
    private ChannelAdapter adapter;
    private FavoriteManager favoriteManager;
    /**
     * The adapter shares this list, so it must be changed in place and never reassigned.
     */
    private List<Channel> favoriteList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorites);

        favoriteManager = new FavoriteManager(this);
        recyclerView = findViewById(R.id.recyclerView);
        tvEmpty = findViewById(R.id.tvEmpty);

        recyclerView.setLayoutManager(new androidx.recyclerview.widget.GridLayoutManager(this, 3));

        adapter = new ChannelAdapter(favoriteList, new ChannelAdapter.OnChannelClickListener() {
            @Override
            public void onChannelClick(Channel channel, int position) {
                openPlayer(channel, position);
            }
        });

        adapter.setOnFavoriteClickListener(new ChannelAdapter.OnFavoriteClickListener() {
            @Override
            public void onFavoriteClick(Channel channel) {
                // By this point ChannelAdapter has already flipped the flag. The reload then
                // rebuilds the list from storage, so the removed channel disappears.
                removeFavoriteAndReload(channel);
            }
        });

        recyclerView.setAdapter(adapter);

        android.view.View btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(v -> closeScreen(v));

        // Runs after the adapter is attached, so its notifyDataSetChanged call reaches the list.
        loadFavorites();
    }

    private void loadFavorites() {
        favoriteList.clear();
        favoriteList.addAll(favoriteManager.getFavorites());
        // Ensure status is set to show star
        for (Channel channel : favoriteList) {
            channel.setFavorite(true);
        }

        // An empty list hides the grid and shows the message; otherwise the reverse.
        if (favoriteList.isEmpty()) {
            tvEmpty.setVisibility(android.view.View.VISIBLE);
            recyclerView.setVisibility(android.view.View.GONE);
        } else {
            tvEmpty.setVisibility(android.view.View.GONE);
            recyclerView.setVisibility(android.view.View.VISIBLE);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * These static helpers forward to the private handlers.
     */
    public static void handleFavoriteRemoved(FavoritesActivity activity, Channel channel) {
        activity.removeFavoriteAndReload(channel);
    }

    public static void handleItemOpen(FavoritesActivity activity, Channel channel, int position) {
        activity.openPlayer(channel, position);
    }

    public static void handleBackPressed(FavoritesActivity activity, android.view.View v) {
        activity.closeScreen(v);
    }

    private void removeFavoriteAndReload(Channel channel) {
        favoriteManager.removeFavorite(channel);
        loadFavorites();
    }

    private void openPlayer(Channel channel, int position) {
        // Play the channel that was clicked.
        DataHolder.getInstance().setChannelList(new ArrayList<>(favoriteList));
        Intent intent = new Intent(this, com.prisario.livetv.PlayerActivity.class);
        // The position indexes the list just stored in DataHolder.
        intent.putExtra("position", position);
        startActivity(intent);
    }

    private void closeScreen(android.view.View v) {
        finish();
    }
}
