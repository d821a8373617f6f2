/*
 * Screen that lists live channels once the signed-in user's record in the database passes a
 * licence check. onCreate reads the record once, and setUpScreen then wires the views and attaches
 * listeners to four database nodes. Each change to home_layout, channels or m3u_sources replaces
 * one volatile snapshot and queues a full rebuild on the single-thread listBuilder, which
 * downloads the active M3U sources, drops repeats, marks favourites and hands the list back to the
 * main thread. There it becomes allChannels, the category chips are rebuilt and the grid is
 * filtered. Separately, an update check can offer an APK, which DownloadManager fetches while a
 * Handler loop polls its progress.
 */
package com.prisario.livetv;

import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Call;
import retrofit2.Callback;

/**
 * The channel screen. Nothing is loaded until the signed-in user's record passes the licence
 * check. The channel list is built from home_layout, channels and the active M3U sources on one
 * worker thread, so builds finish in the order the database changes arrived.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Both the label of the first chip and the marker for "no filter"; categories equal to it,
     * ignoring case, are never added as chips of their own.
     */
    private static final String ALL = "All";
    /**
     * How long the ISP message stays visible before the delayed MainTextRunnable is run.
     */
    private static final long ISP_MESSAGE_MS = 5000;
    /**
     * Interval between progress queries while an update download runs; 500 ms gives about two
     * updates a second.
     */
    private static final long DOWNLOAD_POLL_MS = 500;

    /**
     * Main-looper handler for the ISP message delay and the download poll; onDestroy clears every
     * callback it still holds.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One thread, so queued rebuilds run one at a time in the order the node changes arrived, and
     * a later build never finishes before an earlier one.
     */
    private final ExecutorService listBuilder = Executors.newSingleThreadExecutor();
    /**
     * Shared by the source downloads and the ISP check, both of which call it synchronously off
     * the main thread.
     */
    private final OkHttpClient httpClient = new OkHttpClient();

    private DatabaseReference mDatabase;
    private FavoriteManager favoriteManager;

    private RecyclerView rvChannels;
    private ChannelAdapter adapter;
    private LinearLayout categoryContainer;
    private ProgressBar progressBar;
    private View noticeBar;
    private TextView tvNotice;
    private TextView tvIspMessage;
    private View downloadBar;
    private TextView tvDownloadStatus;
    private ProgressBar downloadProgress;
    private Button btnDownload;

    /**
     * The adapter holds this list object; selectCategory refills it through updateList.
     */
    private final List<Channel> shownChannels = new ArrayList<>();
    /**
     * Replaced as a whole by setChannelList on the main thread; chips and filtering read it there.
     */
    private List<Channel> allChannels = new ArrayList<>();
    private final List<String> categories = new ArrayList<>();
    private String selectedCategory = ALL;

    /**
     * The latest contents of each node, replaced (never changed in place) on the main thread and
     * read by the worker thread.
     */
    private volatile List<Channel> homeLayoutChannels = new ArrayList<>();
    /**
     * Filled from the channels node; added after the home channels, so a channel already taken
     * from home_layout is not repeated.
     */
    private volatile List<Channel> databaseChannels = new ArrayList<>();
    /**
     * Raw maps of each m3u_sources child; buildChannelList reads the active, show_in_home,
     * show_as_category, url, name, userAgent, referer and filter_type keys.
     */
    private volatile List<Map<String, Object>> m3uSources = new ArrayList<>();

    /**
     * These references and listeners stay null unless the licence check passed, which onDestroy
     * tests through homeListener.
     */
    private Query homeQuery;
    private DatabaseReference channelsRef;
    private DatabaseReference sourcesRef;
    private DatabaseReference noticeRef;
    private NodeListener homeListener;
    private NodeListener channelsListener;
    private NodeListener sourcesListener;
    private NodeListener noticeListener;

    /**
     * Null until the update check finds a newer version; startUpdateDownload does nothing without
     * it.
     */
    private UpdateResponse pendingUpdate;
    DownloadManager downloadManager;
    /**
     * -1 means no download is running; it is set by enqueue and reset to -1 by
     * stopDownloadPolling.
     */
    long downloadId = -1;
    private DownloadCompleteReceiver downloadReceiver;
    /**
     * A single instance, so handler.removeCallbacks in stopDownloadPolling can find and cancel
     * every repost of the poll.
     */
    private final Runnable downloadPoller = new MainActivityRunnable(this, 0);

    // Entry points used by MainActivityClickListener, MainActivityRunnable, MainTextRunnable,
    // ArgRunnableDispatcher, AdapterClickListener, DashboardTaskRunnable and DialogClickDispatcher
    public static void hideNotice(MainActivity activity, View view) {
        activity.closeNotice(view);
    }

    public static void signOut(MainActivity activity, View view) {
        activity.signOut(view);
    }

    public static void showAllCategories(MainActivity activity, View view) {
        activity.showCategoryDialog(view);
    }

    public static void openPlaylists(MainActivity activity, View view) {
        activity.openPlaylistScreen(view);
    }

    public static void openFavorites(MainActivity activity, View view) {
        activity.openFavoriteScreen(view);
    }

    /**
     * Tapping the status text and tapping the download button both lead to the same guarded start.
     */
    public static void onDownloadClick(MainActivity activity, View view) {
        activity.startUpdateDownload();
    }

    public static void onDownloadButtonClick(MainActivity activity, View view) {
        activity.startUpdateDownload();
    }

    public static void pollDownloadProgress(MainActivity activity) {
        activity.pollDownload();
    }

    public static void onFullListRebuilt(MainActivity activity) {
        activity.showRebuiltList();
    }

    public static void runIspCheck(MainActivity activity) {
        activity.checkIsp();
    }

    public static void buildFullList(MainActivity activity) {
        activity.buildChannelList();
    }

    public static void applyChannelList(MainActivity activity, ArrayList list) {
        activity.setChannelList(list);
    }

    public static void showISPMessage(MainActivity activity, String message) {
        activity.showIspMessage(message);
    }

    public static void selectCategory(MainActivity activity, String category, View view) {
        activity.filterByCategory(category, view);
    }

    public static void updateDownloadProgress(MainActivity activity, int percent) {
        activity.showDownloadProgress(percent);
    }

    public static void onUpdateDialogConfirmed(MainActivity activity, DialogInterface dialog, int which) {
        activity.onUpdateConfirmed(dialog, which);
    }

    /**
     * Fades the view out, then hides it (MainTextRunnable 1) once the fade has ended.
     */
    public static void fadeOutView(TextView view) {
        view.animate().alpha(0f).setDuration(1000).withEndAction(new MainTextRunnable(view, 1)).start();
    }

    public static void hideView(TextView view) {
        view.setVisibility(View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        progressBar = findViewById(R.id.mainProgressBar);
        // Root reference; every node path below is taken as a child of it.
        mDatabase = FirebaseDatabase.getInstance().getReference();

        // Licence gate: no user, or a record that is not Approved/Trial and unexpired, never gets
        // past this point.
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // With no user, nothing else is set up and the screen closes after opening login.
        if (user == null) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }
        // Read once, not watched: a later change to the record does not close a screen that is
        // already open.
        mDatabase.child("users").child(user.getUid()).addListenerForSingleValueEvent(new AccessCheck());
    }

    private void onAccessChecked(DataSnapshot snapshot) {
        // The read can finish after the screen has been closed; then nothing is opened or set up.
        if (isFinishing()) return;
        String status = snapshot.child("status").getValue(String.class);
        String expiryDate = snapshot.child("expiryDate").getValue(String.class);
        // A missing record fails the check even when status and expiry would pass; for example
        // status "Trial" with an unexpired date passes, and "Pending" never does.
        boolean allowed = snapshot.exists()
                && ("Approved".equals(status) || "Trial".equals(status))
                && !SubscriptionPlanActivity.isExpired(expiryDate);
        if (!allowed) {
            openSubscriptionPlans();
            return;
        }
        setUpScreen();
    }

    private void openSubscriptionPlans() {
        startActivity(new Intent(this, SubscriptionPlanActivity.class));
        finish();
    }

    /**
     * Runs only after the licence check passed.
     */
    private void setUpScreen() {
        favoriteManager = new FavoriteManager(this);
        categoryContainer = findViewById(R.id.categoryContainer);
        noticeBar = findViewById(R.id.noticeBar);
        tvNotice = findViewById(R.id.tvNotice);
        tvIspMessage = findViewById(R.id.tvIspMessage);
        downloadBar = findViewById(R.id.downloadBar);
        tvDownloadStatus = findViewById(R.id.tvDownloadStatus);
        downloadProgress = findViewById(R.id.downloadProgress);
        btnDownload = findViewById(R.id.btnDownload);
        rvChannels = findViewById(R.id.rvChannels);

        // Three columns of channel tiles.
        rvChannels.setLayoutManager(new GridLayoutManager(this, 3));
        // The adapter gets shownChannels, the same list openChannel later copies for the player.
        adapter = new ChannelAdapter(shownChannels, this::openChannel);
        adapter.setOnFavoriteClickListener(this::toggleFavorite);
        rvChannels.setAdapter(adapter);

        findViewById(R.id.btnCloseNotice).setOnClickListener(new MainActivityClickListener(this, 0));
        findViewById(R.id.btnLogout).setOnClickListener(new MainActivityClickListener(this, 1));
        findViewById(R.id.btnAllCategories).setOnClickListener(new MainActivityClickListener(this, 2));
        findViewById(R.id.btnPlaylists).setOnClickListener(new MainActivityClickListener(this, 3));
        findViewById(R.id.btnFavorites).setOnClickListener(new MainActivityClickListener(this, 4));
        tvDownloadStatus.setOnClickListener(new MainActivityClickListener(this, 5));
        btnDownload.setOnClickListener(new MainActivityClickListener(this, 6));
        // No dispatcher covers these three screens.
        findViewById(R.id.btnProfile).setOnClickListener(v -> startActivity(new Intent(this, UserProfileActivity.class)));
        findViewById(R.id.btnMusic).setOnClickListener(v -> startActivity(new Intent(this, MusicActivity.class)));
        findViewById(R.id.btnLicense).setOnClickListener(v -> startActivity(new Intent(this, LicenseActivationActivity.class)));

        // Before any data arrives, allChannels is empty, so only the All chip is shown.
        showCategoryChips();

        // Ordering by orderIndex makes the snapshot's children, and so homeLayoutChannels, come in
        // that order; they head the built list.
        homeQuery = mDatabase.child("app_settings").child("home_layout").orderByChild("orderIndex");
        channelsRef = mDatabase.child("channels");
        sourcesRef = mDatabase.child("app_settings").child("m3u_sources");
        noticeRef = mDatabase.child("app_settings").child("notice");
        homeListener = new NodeListener(0);
        channelsListener = new NodeListener(1);
        sourcesListener = new NodeListener(2);
        noticeListener = new NodeListener(3);
        // Each listener fires once with the current value soon after it is attached, so the first
        // builds start without a separate fetch.
        homeQuery.addValueEventListener(homeListener);
        channelsRef.addValueEventListener(channelsListener);
        sourcesRef.addValueEventListener(sourcesListener);
        noticeRef.addValueEventListener(noticeListener);

        // A thread of its own, apart from listBuilder, so its work does not wait behind list
        // builds.
        new Thread(new MainActivityRunnable(this, 2)).start();
        checkForUpdate();
    }

    @Override
    protected void onDestroy() {
        // homeListener is set only in setUpScreen, so a screen that never passed the licence check
        // has nothing to detach.
        if (homeListener != null) {
            homeQuery.removeEventListener(homeListener);
            channelsRef.removeEventListener(channelsListener);
            sourcesRef.removeEventListener(sourcesListener);
            noticeRef.removeEventListener(noticeListener);
        }
        // Drops the pending ISP message and the download poll so neither runs on a destroyed
        // screen.
        handler.removeCallbacksAndMessages(null);
        // The receiver is registered only by the first download start, so it is unregistered only
        // if that happened.
        if (downloadReceiver != null) unregisterReceiver(downloadReceiver);
        // Interrupts a running build; later calls to execute on a shut-down executor are rejected.
        listBuilder.shutdownNow();
        super.onDestroy();
    }

    // ---- Database ----

    private void onNodeChanged(int node, DataSnapshot snapshot) {
        // Database callbacks can still arrive while the screen is closing; they are ignored then.
        if (isFinishing()) return;
        switch (node) {
            case 0:
                homeLayoutChannels = readChannels(snapshot);
                break;
            case 1:
                databaseChannels = readChannels(snapshot);
                break;
            case 2:
                // Children whose value is null are left out; each kept map is read later on the
                // worker thread.
                List<Map<String, Object>> sources = new ArrayList<>();
                for (DataSnapshot ds : snapshot.getChildren()) {
                    Map<String, Object> data = (Map<String, Object>) ds.getValue();
                    if (data != null) sources.add(data);
                }
                // A new list is assigned rather than filling the old one, so a build already
                // running keeps reading a list that does not change under it.
                m3uSources = sources;
                break;
            default:
                // The notice is shown directly and triggers no rebuild.
                showNotice(snapshot.getValue(String.class));
                return;
        }
        // The spinner stays until showRebuiltList hides it after the build's result is shown.
        progressBar.setVisibility(View.VISIBLE);
        // Every data change queues a full build; each build reads whatever snapshots are current
        // when it starts, so three quick changes give three builds, the last of them with all
        // three changes.
        listBuilder.execute(new MainActivityRunnable(this, 3));
    }

    private static List<Channel> readChannels(DataSnapshot snapshot) {
        List<Channel> list = new ArrayList<>();
        for (DataSnapshot ds : snapshot.getChildren()) {
            // Children that do not map to a Channel come back null and are skipped.
            Channel channel = ds.getValue(Channel.class);
            if (channel != null) list.add(channel);
        }
        return list;
    }

    /**
     * Worker thread. Home channels first (in orderIndex order), then the channels node, then the
     * sources; a channel equal to one already taken is dropped.
     */
    private void buildChannelList() {
        ArrayList<Channel> list = new ArrayList<>();
        for (Channel channel : homeLayoutChannels) addChannel(list, channel);
        for (Channel channel : databaseChannels) addChannel(list, channel);
        // Sources are taken in the order the database returned them, and their channels come after
        // all database channels.
        for (Map<String, Object> source : m3uSources) {
            boolean active = Boolean.TRUE.equals(source.get("active"));
            boolean inHome = Boolean.TRUE.equals(source.get("show_in_home"));
            boolean asCategory = Boolean.TRUE.equals(source.get("show_as_category"));
            // A source needs active true and at least one of show_in_home or show_as_category; a
            // missing key or a non-Boolean value such as the string "true" counts as false.
            if (!active || !(inHome || asCategory)) continue;
            for (Channel channel : loadSource(source, asCategory)) addChannel(list, channel);
        }

        // Favourites are matched by URL, so a stored favourite marks every built channel with the
        // same URL.
        Set<String> favoriteUrls = new HashSet<>();
        for (Channel favorite : favoriteManager.getFavorites()) favoriteUrls.add(favorite.getUrl());
        for (Channel channel : list) {
            channel.setFavorite(favoriteUrls.contains(channel.getUrl()));
            // Each channel is also handed to DataHolder before the list is posted.
            DataHolder.getInstance().updateMasterChannel(channel);
        }
        // The two posts run on the main thread in the order they are made here.
        runOnUiThread(new ArgRunnableDispatcher(this, list, 4));
        runOnUiThread(new MainActivityRunnable(this, 1));
    }

    private static void addChannel(List<Channel> list, Channel channel) {
        // Uses Channel.equals, so a repeated entry keeps the position of its first occurrence;
        // each check scans the list, so the cost grows with the square of the count.
        if (!list.contains(channel)) list.add(channel);
    }

    /**
     * Downloads and parses one source. A source that cannot be fetched or parsed adds nothing.
     */
    private List<Channel> loadSource(Map<String, Object> source, boolean asCategory) {
        List<Channel> result = new ArrayList<>();
        String url = (String) source.get("url");
        String name = (String) source.get("name");
        String userAgent = (String) source.get("userAgent");
        String referer = (String) source.get("referer");
        String filterType = (String) source.get("filter_type");
        // A source without a URL adds nothing and makes no request.
        if (url == null || url.isEmpty()) return result;
        try {
            Request.Builder builder = new Request.Builder().url(url);
            if (userAgent != null && !userAgent.isEmpty()) builder.header("User-Agent", userAgent);
            if (referer != null && !referer.isEmpty()) builder.header("Referer", referer);
            String body;
            // A blocking call, run on the list-building worker; try-with-resources closes the
            // response even on an early return.
            try (Response response = httpClient.newCall(builder.build()).execute()) {
                if (!response.isSuccessful()) return result;
                body = response.body().string();
            }
            // Filtering is off when filter_type is missing, empty, "all channels" or "none",
            // whatever its case.
            boolean filtered = filterType != null && !filterType.isEmpty()
                    && !filterType.equalsIgnoreCase("all channels") && !filterType.equalsIgnoreCase("none");
            for (Channel channel : M3uLoader.parseM3U(body)) {
                if (filtered) {
                    String category = channel.getCategory();
                    // Substring match ignoring case, e.g. filter "sports" keeps group-title "UK
                    // Sports HD" and drops a channel with no group-title.
                    if (category == null || !category.toLowerCase().contains(filterType.toLowerCase())) continue;
                }
                // Put after parsing, so a source-wide header replaces the same header read from an
                // #EXTVLCOPT line.
                if (userAgent != null && !userAgent.isEmpty()) channel.getHeaders().put("User-Agent", userAgent);
                if (referer != null && !referer.isEmpty()) channel.getHeaders().put("Referer", referer);
                // With show_as_category the source's name replaces each channel's own group-title,
                // so the whole source forms one chip.
                if (asCategory && name != null) channel.setCategory(name);
                result.add(channel);
            }
        } catch (Exception e) {
            // An exception part-way through, even while channels are being added, discards
            // everything from this source.
            result.clear();
        }
        return result;
    }

    private void setChannelList(ArrayList list) {
        // The worker's list becomes the screen's list directly; it is not copied.
        allChannels = list;
        DataHolder.getInstance().setFullChannelList(list);
    }

    private void showRebuiltList() {
        if (isFinishing()) return;
        progressBar.setVisibility(View.GONE);
        showCategoryChips();
        // A category that vanished with the new data falls back to All, so the grid is never empty
        // just because of a stale filter.
        if (!categories.contains(selectedCategory)) selectedCategory = ALL;
        filterByCategory(selectedCategory, null);
    }

    // ---- Categories and grid ----

    private void showCategoryChips() {
        categories.clear();
        categories.add(ALL);
        for (Channel channel : allChannels) {
            String category = channel.getCategory();
            // Blank categories are skipped, and chips appear in the order each category first
            // occurs in allChannels.
            if (category == null || category.trim().isEmpty() || category.equalsIgnoreCase(ALL)) continue;
            if (!categories.contains(category)) categories.add(category);
        }
        // Every chip is rebuilt on each call, with a fresh listener bound to its category.
        categoryContainer.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(this);
        for (String category : categories) {
            TextView chip = (TextView) inflater.inflate(R.layout.item_category_chip, categoryContainer, false);
            chip.setText(category);
            chip.setSelected(category.equals(selectedCategory));
            chip.setOnClickListener(new AdapterClickListener(this, category, 8));
            categoryContainer.addView(chip);
        }
    }

    private void filterByCategory(String category, View view) {
        selectedCategory = category;
        List<Channel> filtered = new ArrayList<>();
        for (Channel channel : allChannels) {
            // Matching is exact and case-sensitive; only All matches every channel.
            if (ALL.equals(category) || category.equals(channel.getCategory())) filtered.add(channel);
        }
        adapter.updateList(filtered);
        // Chips are matched by their text, so the selected chip follows the filter even when it
        // came from the dialog.
        for (int i = 0; i < categoryContainer.getChildCount(); i++) {
            TextView chip = (TextView) categoryContainer.getChildAt(i);
            chip.setSelected(category.equals(chip.getText().toString()));
        }
    }

    private void showCategoryDialog(View view) {
        // The dialog shows the categories as they were when it opened.
        String[] items = categories.toArray(new String[0]);
        new AlertDialog.Builder(this)
                .setTitle("Categories")
                .setItems(items, (dialog, which) -> filterByCategory(items[which], null))
                .show();
    }

    private void openChannel(Channel channel, int position) {
        // The player gets a copy of the visible, filtered list, and position indexes that copy,
        // not allChannels.
        DataHolder.getInstance().setChannelList(new ArrayList<>(shownChannels));
        Intent intent = new Intent(this, PlayerActivity.class);
        intent.putExtra("position", position);
        startActivity(intent);
    }

    /**
     * The adapter has already flipped the channel's flag; this stores the new state.
     */
    private void toggleFavorite(Channel channel) {
        // isFavorite already holds the new state, so true means it was just turned on.
        if (channel.isFavorite()) {
            favoriteManager.addFavorite(channel);
        } else {
            favoriteManager.removeFavorite(channel);
        }
    }

    // ---- Notice and ISP ----

    private void showNotice(String notice) {
        // Null or blank text hides the bar, so clearing the notice in the database removes it.
        if (notice == null || notice.trim().isEmpty()) {
            noticeBar.setVisibility(View.GONE);
            return;
        }
        tvNotice.setText(notice);
        noticeBar.setVisibility(View.VISIBLE);
    }

    private void closeNotice(View view) {
        noticeBar.setVisibility(View.GONE);
    }

    /**
     * Worker thread. A failed request or a reply without "isp" shows nothing.
     */
    private void checkIsp() {
        try {
            Request request = new Request.Builder().url(getString(R.string.isp_check_url)).build();
            try (Response response = httpClient.newCall(request).execute()) {
                if (!response.isSuccessful()) return;
                // The reply must be a JSON object; anything else throws and is caught below.
                JsonElement isp = JsonParser.parseString(response.body().string()).getAsJsonObject().get("isp");
                if (isp == null || isp.isJsonNull() || isp.getAsString().trim().isEmpty()) return;
                runOnUiThread(new ArgRunnableDispatcher(this, isp.getAsString(), 5));
            }
        } catch (Exception e) {
            // Nothing is shown.
        }
    }

    private void showIspMessage(String message) {
        if (isFinishing()) return;
        tvIspMessage.setText(message);
        tvIspMessage.setVisibility(View.VISIBLE);
        // The same TextView is shown again on each call, each with its own delayed task.
        handler.postDelayed(new MainTextRunnable(tvIspMessage, 0), ISP_MESSAGE_MS);
    }

    // ---- Update ----

    private void checkForUpdate() {
        Call<UpdateResponse> call;
        try {
            // Building the call can throw before anything is sent; then there is no update check
            // this time.
            call = UpdateService.checkUpdate(this);
        } catch (Exception e) {
            return;
        }
        call.enqueue(new UpdateCheck());
    }

    private void onUpdateAvailable(UpdateResponse update) {
        if (isFinishing()) return;
        pendingUpdate = update;
        tvDownloadStatus.setText("Version " + update.getVersionName() + " is available. Tap to download.");
        downloadBar.setVisibility(View.VISIBLE);
        new AlertDialog.Builder(this)
                .setTitle("Update Available")
                .setMessage("Version " + update.getVersionName() + "\n\n" + update.getUpdateMessage())
                .setPositiveButton("Update", new DialogClickDispatcher(this, 4))
                .setNegativeButton("Later", null)
                .show();
    }

    private void onUpdateConfirmed(DialogInterface dialog, int which) {
        startUpdateDownload();
    }

    /**
     * Starts one download of the new APK; taps while it runs do nothing.
     */
    private void startUpdateDownload() {
        // Needs a found update and no running download; a second tap during a download returns
        // here.
        if (pendingUpdate == null || downloadId != -1) return;
        downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(pendingUpdate.getApkUrl()))
                .setTitle(getString(R.string.app_name))
                .setDescription("Downloading version " + pendingUpdate.getVersionName())
                .setMimeType("application/vnd.android.package-archive")
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setDestinationInExternalFilesDir(this, Environment.DIRECTORY_DOWNLOADS, "update.apk");
        // Registered once and kept until onDestroy, so a retry after a failure reuses it.
        if (downloadReceiver == null) {
            downloadReceiver = new DownloadCompleteReceiver(this);
            IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
            // The broadcast comes from the system's download process, so from API 33 the receiver
            // has to be registered as exported to get it.
            if (Build.VERSION.SDK_INT >= 33) {
                registerReceiver(downloadReceiver, filter, Context.RECEIVER_EXPORTED);
            } else {
                registerReceiver(downloadReceiver, filter);
            }
        }
        // The returned id marks a running download and is what the poll and the receiver look up.
        downloadId = downloadManager.enqueue(request);
        btnDownload.setEnabled(false);
        downloadProgress.setProgress(0);
        downloadProgress.setVisibility(View.VISIBLE);
        tvDownloadStatus.setText("Downloading update... 0%");
        handler.post(downloadPoller);
    }

    private void pollDownload() {
        // A poll that is still queued after stopDownloadPolling reset the id does nothing and does
        // not repost.
        if (downloadId == -1) return;
        Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(downloadId));
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                long done = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                long total = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                // Only shown once the total size is known; e.g. 3,000,000 of 12,000,000 bytes
                // gives 300,000,000 / 12,000,000 = 25 percent, computed in long before the cast.
                if (total > 0) runOnUiThread(new DashboardTaskRunnable((int) (done * 100 / total), 1, this));
            }
            cursor.close();
        }
        // Keeps polling, even while the size is unknown, until stopDownloadPolling cancels it.
        handler.postDelayed(downloadPoller, DOWNLOAD_POLL_MS);
    }

    private void showDownloadProgress(int percent) {
        downloadProgress.setProgress(percent);
        tvDownloadStatus.setText("Downloading update... " + percent + "%");
    }

    /**
     * Called by the completion receiver: the poll stops, and a failed download can be started
     * again.
     */
    void stopDownloadPolling(boolean succeeded) {
        handler.removeCallbacks(downloadPoller);
        downloadId = -1;
        // On success the button stays disabled, so the same update is not downloaded twice.
        if (succeeded) {
            showDownloadProgress(100);
        } else {
            btnDownload.setEnabled(true);
            tvDownloadStatus.setText("Download failed. Tap to try again.");
        }
    }

    // ---- Navigation ----

    private void openPlaylistScreen(View view) {
        startActivity(new Intent(this, PlaylistActivity.class));
    }

    private void openFavoriteScreen(View view) {
        startActivity(new Intent(this, FavoritesActivity.class));
    }

    private void signOut(View view) {
        FirebaseAuth.getInstance().signOut();
        startActivity(new Intent(this, LoginActivity.class));
        // Closes every screen of this task, so back does not return to the channel list.
        finishAffinity();
    }

    final class AccessCheck implements ValueEventListener {
        @Override
        public void onDataChange(@NonNull DataSnapshot snapshot) {
            onAccessChecked(snapshot);
        }

        @Override
        public void onCancelled(@NonNull DatabaseError error) {
            // An unreadable record is not a licence: the user goes to the plans.
            if (!isFinishing()) openSubscriptionPlans();
        }
    }

    /**
     * Node 0 home_layout, 1 channels, 2 m3u_sources, 3 notice.
     */
    final class NodeListener implements ValueEventListener {
        final int node;

        NodeListener(int node) {
            this.node = node;
        }

        @Override
        public void onDataChange(@NonNull DataSnapshot snapshot) {
            onNodeChanged(node, snapshot);
        }

        @Override
        public void onCancelled(@NonNull DatabaseError error) {
        }
    }

    final class UpdateCheck implements Callback<UpdateResponse> {
        @Override
        public void onResponse(Call<UpdateResponse> call, retrofit2.Response<UpdateResponse> response) {
            UpdateResponse update = UpdateService.newer(response);
            // The bar and the dialog appear only when UpdateService.newer returns an update.
            if (update != null) {
                onUpdateAvailable(update);
            }
        }

        @Override
        public void onFailure(Call<UpdateResponse> call, Throwable t) {
        }
    }
}
