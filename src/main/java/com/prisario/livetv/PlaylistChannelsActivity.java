package com.prisario.livetv;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The channels of one user playlist. The M3U file is downloaded on a worker thread, parsed with
 * M3uLoader and shown in the channel grid; search filters the shown channels by name.
 */
public class PlaylistChannelsActivity extends AppCompatActivity {
    private static final OkHttpClient client = new OkHttpClient();

    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private TextView tvStatus;
    private EditText etSearch;
    private ChannelAdapter adapter;
    private FavoriteManager favoriteManager;
    /**
     * Every channel of the playlist, as parsed. Written by the worker thread before it posts
     * showLoadedChannels, and read on the main thread after.
     */
    private List<Channel> allChannels = new ArrayList<>();
    /**
     * The adapter holds this same list object; filtering refills it through updateList.
     */
    private final List<Channel> shownChannels = new ArrayList<>();
    /**
     * False until the download has been parsed, so typing in search before that changes nothing.
     */
    private boolean loaded = false;

    /**
     * These static entry points are called by the dispatcher classes. Each one only forwards to
     * the matching private method.
     */
    public static void onBackClicked(PlaylistChannelsActivity activity, View v) {
        activity.closeScreen(v);
    }

    public static void onSearchClicked(PlaylistChannelsActivity activity, View v) {
        activity.toggleSearch(v);
    }

    public static void onChannelClicked(PlaylistChannelsActivity activity, Channel channel, int position) {
        activity.openPlayer(channel, position);
    }

    public static void onFavoriteClicked(PlaylistChannelsActivity activity, Channel channel) {
        activity.saveFavorite(channel);
    }

    public static void showLoadedChannels(PlaylistChannelsActivity activity) {
        activity.displayChannels();
    }

    public static void showLoadError(PlaylistChannelsActivity activity) {
        activity.displayLoadError(null);
    }

    public static void onLoadError(PlaylistChannelsActivity activity, Exception e) {
        activity.displayLoadError(e);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playlist_channels);

        favoriteManager = new FavoriteManager(this);
        recyclerView = findViewById(R.id.rvPlaylistChannels);
        progressBar = findViewById(R.id.playlistChannelsProgress);
        tvStatus = findViewById(R.id.tvPlaylistChannelsStatus);
        etSearch = findViewById(R.id.etPlaylistSearch);
        TextView tvTitle = findViewById(R.id.tvPlaylistChannelsTitle);
        tvTitle.setText(getIntent().getStringExtra("playlist_name"));

        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        PlaylistChannelsClickHandler handler = new PlaylistChannelsClickHandler(this);
        adapter = new ChannelAdapter(shownChannels, handler);
        adapter.setOnFavoriteClickListener(handler);
        recyclerView.setAdapter(adapter);

        findViewById(R.id.btnPlaylistChannelsBack).setOnClickListener(new PlaylistChannelsClickListener(this, 0));
        findViewById(R.id.btnPlaylistSearch).setOnClickListener(new PlaylistChannelsClickListener(this, 1));
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                filterChannels(s.toString());
            }
            @Override
            public void afterTextChanged(Editable s) {}
        });

        String url = getIntent().getStringExtra("playlist_url");
        progressBar.setVisibility(View.VISIBLE);
        new Thread(() -> downloadChannels(url)).start();
    }

    /**
     * Runs on the worker thread. The result goes back to the main thread through runOnUiThread.
     */
    private void downloadChannels(String url) {
        try {
            Request request = new Request.Builder().url(url).build();
            try (Response response = client.newCall(request).execute()) {
                if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
                allChannels = M3uLoader.parseM3U(response.body().string());
            }
            runOnUiThread(new PlaylistChannelsRunnable(this, 0));
        } catch (Exception e) {
            runOnUiThread(new ArgRunnableDispatcher(this, e, 7));
        }
    }

    private void displayChannels() {
        if (isFinishing()) return;
        progressBar.setVisibility(View.GONE);
        loaded = true;
        // Channels already in the favourites show a filled star.
        for (Channel channel : allChannels) {
            channel.setFavorite(favoriteManager.isFavorite(channel.getUrl()));
        }
        filterChannels(etSearch.getText().toString());
    }

    /**
     * The error is null when no exception came with the failure.
     */
    private void displayLoadError(Exception error) {
        if (isFinishing()) return;
        progressBar.setVisibility(View.GONE);
        String text = "Could not load the playlist";
        if (error != null && error.getMessage() != null) text += ": " + error.getMessage();
        tvStatus.setText(text);
        tvStatus.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the channels whose name contains the query, ignoring case; an empty query shows all.
     */
    private void filterChannels(String query) {
        if (!loaded) return;
        String q = query.trim().toLowerCase(Locale.ROOT);
        List<Channel> filtered = new ArrayList<>();
        for (Channel channel : allChannels) {
            String name = channel.getName() != null ? channel.getName().toLowerCase(Locale.ROOT) : "";
            if (name.contains(q)) filtered.add(channel);
        }
        adapter.updateList(filtered);
        if (filtered.isEmpty()) {
            tvStatus.setText(allChannels.isEmpty() ? "No channels in this playlist" : "No channels match");
            tvStatus.setVisibility(View.VISIBLE);
        } else {
            tvStatus.setVisibility(View.GONE);
        }
    }

    private void closeScreen(View v) {
        finish();
    }

    /**
     * Opens the search field, or closes it and shows every channel again.
     */
    private void toggleSearch(View v) {
        if (etSearch.getVisibility() == View.VISIBLE) {
            etSearch.setText("");
            etSearch.setVisibility(View.GONE);
        } else {
            etSearch.setVisibility(View.VISIBLE);
            etSearch.requestFocus();
        }
    }

    private void openPlayer(Channel channel, int position) {
        // The player gets the list as shown, so position points at the tapped channel.
        DataHolder.getInstance().setChannelList(new ArrayList<>(shownChannels));
        Intent intent = new Intent(this, PlayerActivity.class);
        intent.putExtra("position", position);
        startActivity(intent);
    }

    /**
     * The adapter has already flipped the channel's flag; storage follows it.
     */
    private void saveFavorite(Channel channel) {
        if (channel.isFavorite()) favoriteManager.addFavorite(channel);
        else favoriteManager.removeFavorite(channel);
    }
}
