/*
 * Admin screen that edits the M3U playlist sources stored under app_settings/m3u_sources and the
 * channel list stored under app_settings/home_layout, both shown in one grid. Two live Firebase
 * listeners fill sourceList and homeChannelList, and every change goes through filterAndDisplay,
 * which rebuilds the adapter rows. Tapping a source downloads its playlist on a worker thread into
 * rawBrowserList and switches the screen to browser mode, marked by selectedCategory being
 * "BROWSER". Checking channel boxes starts a selection mode whose shared selectedChannels set
 * feeds the bulk add, publish and delete actions.
 */
package com.prisario.livetv;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AdminSourceListActivity extends AppCompatActivity {

    private RecyclerView rvUnified;
    private ProgressBar progressBar;
    private CheckBox cbSelectAll;
    private TextView tvSelectedCount;
    private View bulkActionBar;

    private DatabaseReference mDatabase;
    private DatabaseReference homeRef;
    private UnifiedAdminAdapter unifiedAdapter;

    private ValueEventListener sourcesListener;
    private ValueEventListener homeListener;

    /**
     * One raw map per source child, each with its database key copied in under "key" so rows can
     * write back to the same child.
     */
    private List<Map<String, Object>> sourceList = new ArrayList<>();
    private List<Channel> homeChannelList = new ArrayList<>();
    /**
     * Channels parsed from the last fetched playlist; shown only while selectedCategory is
     * "BROWSER".
     */
    private List<Channel> rawBrowserList = new ArrayList<>();
    /**
     * The list the grid is built from. filterAndDisplay clears and refills it, so the select-all
     * box and the play button always act on what is currently shown.
     */
    private List<Channel> displayList = new ArrayList<>();

    /**
     * "BROWSER" is the only value the code tests for; any other value, including the default
     * "All", means the home list is shown.
     */
    private String selectedCategory = "All";
    private boolean isBrowsingSource = false;
    /**
     * Membership is decided by Channel's own equality, so what counts as a duplicate depends on
     * that class.
     */
    private Set<Channel> selectedChannels = new HashSet<>();
    private boolean isSelectionMode = false;

    /**
     * Category names offered when adding channels to home. "All" is first, so it is the spinner's
     * default choice.
     */
    private final String[] fixedCategories = {"All", "Sports", "Bangla", "Indian Bangla", "Movies", "News", "Kids", "Music", "Islamic", "International"};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_source_list);

        // Both references stay fixed for the activity's life; the listeners in loadSources and
        // loadHomeLayout are attached to them and detached in onDestroy.
        mDatabase = FirebaseDatabase.getInstance().getReference("app_settings/m3u_sources");
        homeRef = FirebaseDatabase.getInstance().getReference("app_settings/home_layout");

        rvUnified = findViewById(R.id.rvUnifiedAdmin);
        progressBar = findViewById(R.id.progressBar);
        bulkActionBar = findViewById(R.id.bulkActionBar);
        tvSelectedCount = findViewById(R.id.tvSelectedCount);

        cbSelectAll = findViewById(R.id.cbSelectAll);
        // Select all copies every row of displayList into the set. Clearing the box empties the
        // whole set, including picks made before.
        cbSelectAll.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                selectedChannels.addAll(displayList);
            } else {
                selectedChannels.clear();
            }
            updateSelectedCount();
            unifiedAdapter.notifyDataSetChanged();
        });

        // Three columns. The span lookup below makes headers and source rows fill a full row, so
        // only channels sit three to a row.
        GridLayoutManager glm = new GridLayoutManager(this, 3);
        glm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The adapter field is read only when the grid lays out rows. By then it has been
                // assigned a few lines below, so the order of these statements is fine.
                int type = unifiedAdapter.getItemViewType(position);
                if (type == AdminItem.TYPE_HEADER || type == AdminItem.TYPE_SOURCE) return 3;
                return 1;
            }
        });
        rvUnified.setLayoutManager(glm);
        unifiedAdapter = new UnifiedAdminAdapter();
        rvUnified.setAdapter(unifiedAdapter);

        // Each lookup is null-checked, so a bulk bar layout without one of these buttons still
        // loads.
        View dynamicContent = bulkActionBar;
        if (dynamicContent != null) {
            View btnAdd = dynamicContent.findViewById(R.id.btnBulkPublish);
            if (btnAdd != null) btnAdd.setOnClickListener(v -> publishSelectedToHome());
            
            View btnDel = dynamicContent.findViewById(R.id.btnBulkDelete);
            if (btnDel != null) btnDel.setOnClickListener(v -> deleteSelectedFromDatabase());
            
            View btnCancel = dynamicContent.findViewById(R.id.btnCancelSelection);
            if (btnCancel != null) btnCancel.setOnClickListener(v -> exitSelectionMode());
        }

        // Both loads show the progress bar, and whichever snapshot arrives first hides it.
        loadSources();
        loadHomeLayout();

        // Leaves browser mode. rawBrowserList is emptied, so a playlist that is opened later
        // starts from an empty list.
        findViewById(R.id.btnUpdateAll).setOnClickListener(new SourceListClickListener(this, 0));
        findViewById(R.id.btnCancelSelection).setOnClickListener(v -> exitSelectionMode());
        // btnBulkAddHome opens the category dialog; publishing has its own button in the bulk
        // bar. btnCancelSelection gets its listener again with the same action.
        findViewById(R.id.btnBulkAddHome).setOnClickListener(v -> showBulkAddDialog());
    }

    // Entry points used by SourceListClickListener, AdminSourceCheckedListener,
    // ConfirmDialogClickListener, DialogClickDispatcher, DialogClickListener, TaskCompleteListener,
    // ActionSuccessListener, ArgRunnableDispatcher and RunnableDispatcher
    public static void onHomeViewClick(AdminSourceListActivity activity, View view) {
        activity.showHomeView();
    }

    public static void onCancelSelectionClick(AdminSourceListActivity activity, View view) {
        activity.exitSelectionMode();
    }

    public static void onBulkAddClick(AdminSourceListActivity activity, View view) {
        activity.showBulkAddDialog();
    }

    public static void onPublishClick(AdminSourceListActivity activity, View view) {
        activity.publishSelectedToHome();
    }

    public static void onDeleteSelectedClick(AdminSourceListActivity activity, View view) {
        activity.deleteSelectedFromDatabase();
    }

    public static void onExitSelectionClick(AdminSourceListActivity activity, View view) {
        activity.exitSelectionMode();
    }

    public static void onSelectAllToggled(AdminSourceListActivity activity, CompoundButton button, boolean checked) {
        activity.selectAll(checked);
    }

    public static void onSelectAllChecked(AdminSourceListActivity activity, CompoundButton button, boolean checked) {
        activity.selectAll(checked);
    }

    public static void onBulkAddConfirmed(AdminSourceListActivity activity, Spinner spinner, DialogInterface dialog, int which) {
        activity.addSelectedToHome(spinner);
    }

    public static void onConfirmDeleteChannel(AdminSourceListActivity activity, Channel channel, DialogInterface dialog, int which) {
        activity.deleteChannel(channel);
    }

    public static void onChannelDeleted(AdminSourceListActivity activity, Channel channel, Void result) {
        activity.afterChannelDeleted(channel);
    }

    public static void onDeleteSelectedConfirmed(AdminSourceListActivity activity, DialogInterface dialog, int which) {
        activity.removeSelectedChannels();
    }

    public static void fetchM3uInBackground(AdminSourceListActivity activity, String url) {
        activity.fetchM3u(url);
    }

    public static void onM3uLoaded(AdminSourceListActivity activity, List parsed) {
        activity.showBrowsedChannels(parsed);
    }

    public static void onM3uLoadError(AdminSourceListActivity activity) {
        activity.showPlaylistLoadFailed();
    }

    public static void dismissDialogClick(Dialog dialog, View view) {
        dialog.dismiss();
    }

    public static void dismissDialogOnSuccess(Dialog dialog, Task task) {
        dialog.dismiss();
    }

    private void showHomeView() {
        // Reset to Home view
        isBrowsingSource = false;
        rawBrowserList.clear();
        selectedCategory = "All";
        exitSelectionMode();
        filterAndDisplay();
        Toast.makeText(this, "Home Layout View", Toast.LENGTH_SHORT).show();
    }

    /**
     * Clears any earlier selection before the first box is ticked. The channel checkbox listener
     * relies on this and adds its channel only after this call.
     */
    private void enterSelectionMode() {
        isSelectionMode = true;
        selectedChannels.clear();
        bulkActionBar.setVisibility(View.VISIBLE);
        updateSelectedCount();
        unifiedAdapter.notifyDataSetChanged();
    }

    /**
     * Hides the bulk bar and unticks select-all without running its listener. If the listener
     * stayed attached, the setChecked(false) call would clear and refresh a second time.
     */
    private void exitSelectionMode() {
        isSelectionMode = false;
        selectedChannels.clear();
        bulkActionBar.setVisibility(View.GONE);
        // Reset check
        cbSelectAll.setOnCheckedChangeListener(null);
        cbSelectAll.setChecked(false);
        // The listener attached again here does the same work as the one set in onCreate.
        cbSelectAll.setOnCheckedChangeListener(new AdminSourceCheckedListener(this, 1));
        unifiedAdapter.notifyDataSetChanged();
    }

    private void selectAll(boolean isChecked) {
        if (isChecked) selectedChannels.addAll(displayList);
        else selectedChannels.clear();
        updateSelectedCount();
        unifiedAdapter.notifyDataSetChanged();
    }

    private void updateSelectedCount() {
        tvSelectedCount.setText(selectedChannels.size() + " selected");
    }

    /**
     * Runs on the main thread after every data change and returns early once the activity is
     * finishing, so late callbacks do not touch a closing screen.
     */
    private void filterAndDisplay() {
        if (isFinishing()) return;
        displayList.clear();

        // Browser mode shows the fetched playlist; every other mode shows the deduplicated home
        // list.
        if (selectedCategory.equalsIgnoreCase("BROWSER")) {
            displayList.addAll(rawBrowserList);
        } else {
            displayList.addAll(homeChannelList);
        }

        // Force category to All for every displayed channel
        for (Channel ch : displayList) {
            // This changes the Channel objects held in homeChannelList and rawBrowserList, not
            // copies, so the category they held before is gone from memory until the next snapshot
            // or download.
            ch.setCategory("All");
        }

        // The header reads, for example, "Home (12)" or "Browsing (40)", with the count taken from
        // the rebuilt list.
        String text = (selectedCategory.equalsIgnoreCase("BROWSER") ? "Browsing" : "Home") + " (" + displayList.size() + ")";
        unifiedAdapter.updateItems(sourceList, displayList, text);
    }

    private void loadSources() {
        if (progressBar != null) progressBar.setVisibility(View.VISIBLE);
        // Removing the old listener first means that calling this again never leaves two listeners
        // filling sourceList at the same time.
        if (sourcesListener != null) mDatabase.removeEventListener(sourcesListener);
        sourcesListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (progressBar != null) progressBar.setVisibility(View.GONE);
                sourceList.clear();
                for (DataSnapshot ds : snapshot.getChildren()) {
                    // Each source child is read as a plain map. A child whose value is null is
                    // skipped and gets no row.
                    Map<String, Object> data = (Map<String, Object>) ds.getValue();
                    if (data != null) {
                        // The child key is added to the map itself. The switch, edit and delete
                        // actions on a source row read it back from there.
                        data.put("key", ds.getKey());
                        sourceList.add(data);
                    }
                }
                filterAndDisplay();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                if (progressBar != null) progressBar.setVisibility(View.GONE);
                Toast.makeText(AdminSourceListActivity.this, "Sources load failed: " + error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        };
        mDatabase.addValueEventListener(sourcesListener);
    }

    /**
     * The listener stays attached, so any write to home_layout, including the ones this screen
     * makes, comes back here and refreshes the list. Snapshot children arrive sorted by
     * orderIndex.
     */
    private void loadHomeLayout() {
        if (progressBar != null) progressBar.setVisibility(View.VISIBLE);
        if (homeListener != null) homeRef.removeEventListener(homeListener);
        homeListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (progressBar != null) progressBar.setVisibility(View.GONE);
                homeChannelList.clear();
                // Deduplicates by URL: the first child in orderIndex order wins, and later
                // children with the same URL are dropped. Children without a URL are dropped too.
                Set<String> seenUrls = new HashSet<>();
                for (DataSnapshot ds : snapshot.getChildren()) {
                    Channel ch = ds.getValue(Channel.class);
                    if (ch != null && ch.getUrl() != null) {
                        if (!seenUrls.contains(ch.getUrl())) {
                            homeChannelList.add(ch);
                            seenUrls.add(ch.getUrl());
                        }
                    }
                }
                // While a playlist is being browsed, home updates are stored but do not replace
                // the browser view.
                if (!selectedCategory.equalsIgnoreCase("BROWSER")) filterAndDisplay();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                if (progressBar != null) progressBar.setVisibility(View.GONE);
                Toast.makeText(AdminSourceListActivity.this, "Home Layout load failed: " + error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        };
        // Sort by orderIndex
        homeRef.orderByChild("orderIndex").addValueEventListener(homeListener);
    }

    /**
     * Switches to browser mode right away, before the download finishes, so home snapshots that
     * arrive in the meantime no longer redraw the grid.
     */
    private void loadM3uFromUrl(String urlStr) {
        isBrowsingSource = true;
        selectedCategory = "BROWSER";
        rawBrowserList.clear();
        progressBar.setVisibility(View.VISIBLE);

        // The network read runs on a plain thread, and each result goes back through
        // runOnUiThread, because views and lists may only be touched on the main thread.
        new Thread(new ArgRunnableDispatcher(this, urlStr, 3)).start();
    }

    private void fetchM3u(String urlStr) {
        try {
            URL url = new URL(urlStr);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            // Connecting and reading may each take up to 30 seconds.
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            connection.setInstanceFollowRedirects(true);
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            StringBuilder builder = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) builder.append(line).append("\n");
            reader.close();

            // The whole body is joined with newline separators before parsing, so the parser
            // sees one string with its lines intact.
            List<Channel> parsed = M3uLoader.parseM3U(builder.toString());
            runOnUiThread(new ArgRunnableDispatcher(this, parsed, 2));
        } catch (Exception e) {
            // On any failure the screen says so and goes back to the home list.
            runOnUiThread(new RunnableDispatcher(this, 1));
        }
    }

    private void showBrowsedChannels(List<Channel> parsed) {
        if (isFinishing()) return;
        progressBar.setVisibility(View.GONE);
        // Results replace rawBrowserList, so a playlist that finishes after another one does not
        // mix with it.
        rawBrowserList.clear();
        rawBrowserList.addAll(parsed);
        filterAndDisplay();
    }

    private void showPlaylistLoadFailed() {
        if (isFinishing()) return;
        progressBar.setVisibility(View.GONE);
        Toast.makeText(this, "Playlist load failed", Toast.LENGTH_SHORT).show();
        isBrowsingSource = false;
        selectedCategory = "All";
        filterAndDisplay();
    }

    /**
     * Does nothing when nothing is selected. Otherwise it writes every selected channel into
     * home_layout under the category picked in the spinner.
     */
    private void showBulkAddDialog() {
        if (selectedChannels.isEmpty()) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Bulk Add to Home (" + selectedChannels.size() + ")");
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(60, 40, 60, 20);
        Spinner spinner = new Spinner(this);
        List<String> spinnerItems = new ArrayList<>();
        for (String s : fixedCategories) spinnerItems.add(s);
        spinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, spinnerItems));
        layout.addView(spinner);
        builder.setView(layout);
        builder.setPositiveButton("Add All", new ConfirmDialogClickListener(this, spinner, 2));
        builder.setNegativeButton("Cancel", null);
        builder.show();
    }

    private void addSelectedToHome(Spinner spinner) {
        String category = spinner.getSelectedItem().toString();
        for (Channel ch : selectedChannels) {
            // A new Channel is built from name, URL and logo, so fields of the source object
            // other than the online flag are not carried over. No orderIndex is set here.
            Channel newChannel = new Channel(ch.getName(), category, ch.getUrl(), ch.getLogoUrl());
            newChannel.setOnline(ch.isOnline());
            homeRef.child(ch.getUrl().replaceAll("[^a-zA-Z0-9]", "")).setValue(newChannel);
        }
        Toast.makeText(this, selectedChannels.size() + " channels added!", Toast.LENGTH_SHORT).show();
        exitSelectionMode();
    }

    /**
     * Adds a single channel to home_layout, keyed the same way as the bulk add, so adding the same
     * URL again overwrites the existing node.
     */
    private void showAddToHomeDialog(Channel channel) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Add Channel");
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(60, 40, 60, 20);
        Spinner spinner = new Spinner(this);
        List<String> categories = new ArrayList<>();
        for (String s : fixedCategories) categories.add(s);
        spinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, categories));
        layout.addView(spinner);
        builder.setView(layout);
        builder.setPositiveButton("Add", (dialog, which) -> {
            Channel newChannel = new Channel(channel.getName(), spinner.getSelectedItem().toString(), channel.getUrl(), channel.getLogoUrl());
            newChannel.setOnline(channel.isOnline());
            // Uses the current size of the home list as the order, for example 12 channels give
            // index 12, so the new channel sorts after the ones already loaded.
            newChannel.setOrderIndex(homeChannelList.size());
            homeRef.child(channel.getUrl().replaceAll("[^a-zA-Z0-9]", "")).setValue(newChannel);
            Toast.makeText(this, "Success!", Toast.LENGTH_SHORT).show();
        });
        builder.show();
    }

    /**
     * Deletes the channel's home_layout node. The home listener then refreshes the home list by
     * itself. A browsed playlist has no listener, so in browser mode the channel is also removed
     * from rawBrowserList by hand.
     */
    private void confirmDelete(Channel channel, int position) {
        new AlertDialog.Builder(this)
                .setTitle("Delete")
                .setMessage("Remove channel?")
                .setPositiveButton("Delete", new ConfirmDialogClickListener(this, channel, 3))
                .setNegativeButton("Cancel", null)
                .show();
    }

    private void deleteChannel(Channel channel) {
        String key = channel.getUrl().replaceAll("[^a-zA-Z0-9]", "");
        // The local list is updated only after the database confirms the removal.
        homeRef.child(key).removeValue()
            .addOnSuccessListener(new ActionSuccessListener(this, channel, 0));
    }

    private void afterChannelDeleted(Channel channel) {
        if (selectedCategory.equalsIgnoreCase("BROWSER")) {
            rawBrowserList.remove(channel);
            filterAndDisplay();
        }
        Toast.makeText(this, "Deleted successfully", Toast.LENGTH_SHORT).show();
    }

    /**
     * Removes the selected channels from the "channels" node, not from home_layout, using the same
     * URL-derived keys.
     */
    private void deleteSelectedFromDatabase() {
        if (selectedChannels.isEmpty()) return;
        new AlertDialog.Builder(this)
                .setTitle("Confirm Delete")
                .setMessage("Are you sure you want to delete " + selectedChannels.size() + " selected channels from Database?")
                .setPositiveButton("Delete", new DialogClickDispatcher(this, 3))
                .setNegativeButton("Cancel", null)
                .show();
    }

    private void removeSelectedChannels() {
        for (Channel ch : selectedChannels) {
            String key = ch.getUrl().replaceAll("[^a-zA-Z0-9]", "");
            // Each removal is sent without waiting, so the success toast appears
            // before the server confirms any of them.
            FirebaseDatabase.getInstance().getReference("channels").child(key).removeValue();
        }
        Toast.makeText(this, "Deleted successfully", Toast.LENGTH_SHORT).show();
        exitSelectionMode();
        // Attaching the home listener again makes it deliver the current snapshot,
        // which redraws the grid.
        loadHomeLayout();
    }

    /**
     * Writes the selected channels to the top-level "channels" node, each marked as default and
     * shown in home, with its category set to "All".
     */
    private void publishSelectedToHome() {
        if (selectedChannels.isEmpty()) {
            Toast.makeText(this, "No channels selected!", Toast.LENGTH_SHORT).show();
            return;
        }

        int count = 0;
        for (Channel ch : selectedChannels) {
            // Ensure visibility fields are set
            Channel publishChannel = new Channel(ch.getName(), "All", ch.getUrl(), ch.getLogoUrl());
            publishChannel.setDefault(true);
            publishChannel.setShowInHome(true);
            
            // Save to 'channels' node in Firebase
            String key = ch.getUrl().replaceAll("[^a-zA-Z0-9]", "");
            // Writes are sent without waiting for completion, so the count is the number of writes
            // sent, not the number confirmed.
            FirebaseDatabase.getInstance().getReference("channels").child(key).setValue(publishChannel);
            count++;
        }

        Toast.makeText(this, count + " Channels Published to Home!", Toast.LENGTH_LONG).show();
        exitSelectionMode();
    }

    /**
     * Opens the dialog for a new source when key is null and for editing an existing source
     * otherwise. The same map layout is written in both cases.
     */
    private void showSourceDialog(String key, Map<String, Object> data) {
        if (isFinishing()) return;
        Dialog dialog = new Dialog(this);
        View view = getLayoutInflater().inflate(R.layout.dialog_add_source, null);
        dialog.setContentView(view);
        
        View rootView = view;
        
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        EditText etName = rootView.findViewById(R.id.etSourceName);
        EditText etUrl = rootView.findViewById(R.id.etSourceUrl);
        EditText etAgent = rootView.findViewById(R.id.etUserAgent);
        EditText etReferer = rootView.findViewById(R.id.etReferer);
        Spinner spinnerType = rootView.findViewById(R.id.spinnerFilterType);
        CheckBox cbActive = rootView.findViewById(R.id.cbSourceActive);
        CheckBox cbHome = rootView.findViewById(R.id.cbShowInHome);
        CheckBox cbCat = rootView.findViewById(R.id.cbShowAsCategory);
        Button btnSave = rootView.findViewById(R.id.btnSaveSource);

        // Filter choices are saved in lower case, for example "Indian Bangla" is stored as "indian
        // bangla", and "none" is saved when the layout has no spinner.
        String[] types = {"All Channels", "Sports", "Bangla", "Indian Bangla", "Movies", "News", "Kids"};
        ArrayAdapter<String> typeAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, types);
        if (spinnerType != null) spinnerType.setAdapter(typeAdapter);

        // When editing, every stored field is filled in, so saving without touching a field keeps
        // its value.
        if (data != null) {
            etName.setText((String) data.get("name"));
            etUrl.setText((String) data.get("url"));
            if (etAgent != null) etAgent.setText((String) data.get("userAgent"));
            if (etReferer != null) etReferer.setText((String) data.get("referer"));
            // "active" counts as on only when it is stored as a Boolean true. A missing value or
            // any other type shows the box unticked.
            cbActive.setChecked(data.get("active") instanceof Boolean && (Boolean) data.get("active"));
            if (spinnerType != null) {
                for (int i = 0; i < types.length; i++) {
                    if (types[i].equalsIgnoreCase((String) data.get("filter_type"))) spinnerType.setSelection(i);
                }
            }
            if (cbHome != null) cbHome.setChecked(Boolean.TRUE.equals(data.get("show_in_home")));
            if (cbCat != null) cbCat.setChecked(Boolean.TRUE.equals(data.get("show_as_category")));
        }

        rootView.findViewById(R.id.btnCancelSource).setOnClickListener(v -> dialog.dismiss());

        btnSave.setOnClickListener(v -> {
            String name = etName.getText().toString();
            String url = etUrl.getText().toString();
            // If the name or URL is empty, the save does nothing and the dialog stays open.
            if (name.isEmpty() || url.isEmpty()) return;

            Map<String, Object> map = new HashMap<>();
            map.put("name", name);
            map.put("url", url);
            map.put("active", cbActive.isChecked());
            map.put("userAgent", etAgent != null ? etAgent.getText().toString() : "");
            map.put("referer", etReferer != null ? etReferer.getText().toString() : "");
            map.put("filter_type", spinnerType != null ? spinnerType.getSelectedItem().toString().toLowerCase() : "none");
            map.put("show_in_home", cbHome != null && cbHome.isChecked());
            map.put("show_as_category", cbCat != null && cbCat.isChecked());

            // A new source gets a key generated by push(). An edit writes the whole map over the
            // existing child, replacing all of its fields.
            DatabaseReference ref = key == null ? mDatabase.push() : mDatabase.child(key);
            // The dialog closes when the write completes, whether or not it succeeded.
            ref.setValue(map).addOnCompleteListener(task -> dialog.dismiss());
        });

        dialog.show();
    }

    /**
     * One grid row. Source and channel rows carry their payload in data, while header rows use
     * title and the two button flags instead.
     */
    public static class AdminItem {
        static final int TYPE_HEADER = 0, TYPE_SOURCE = 1, TYPE_CHANNEL = 2;
        int type; Object data; String title; boolean showAddButton, showClearButton;
        public AdminItem(int type, Object data) { this.type = type; this.data = data; }
        public AdminItem(int type, String title, boolean addBtn, boolean clrBtn) {
            this.type = type; this.title = title; this.showAddButton = addBtn; this.showClearButton = clrBtn;
        }
    }

    /**
     * Inner class, so rows read and change the activity's selection state and call its dialogs
     * directly.
     */
    public class UnifiedAdminAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final List<AdminItem> items = new ArrayList<>();

        private UnifiedAdminAdapter() {}

        // Entry points used by UnifiedAdapterClickListener, DialogClickDispatcher,
        // SendSuccessListener, CheckedChangeDispatcher, MapClickDispatcher, ClickDispatcher,
        // AdminSourceClickListener and PositionClickListener
        public static void onAddSourceClick(UnifiedAdminAdapter adapter, View view) {
            adapter.addSource();
        }

        public static void onClearHomeClick(UnifiedAdminAdapter adapter, View view) {
            adapter.confirmClearHome();
        }

        public static void onHomeClearConfirmed(UnifiedAdminAdapter adapter, DialogInterface dialog, int which) {
            adapter.clearHome();
        }

        public static void onHomeClearedSuccess(UnifiedAdminAdapter adapter, Void result) {
            adapter.showHomeCleared();
        }

        public static void onSourceActiveChanged(UnifiedAdminAdapter adapter, Map src, CompoundButton button, boolean isChecked) {
            adapter.setSourceActive(src, isChecked);
        }

        public static void onSourceEditClick(UnifiedAdminAdapter adapter, Map src, View view) {
            adapter.editSource(src);
        }

        public static void onSourceDeleteClick(UnifiedAdminAdapter adapter, Map src, View view) {
            adapter.deleteSource(src);
        }

        public static void onSourceLoadClick(UnifiedAdminAdapter adapter, Map src, View view) {
            adapter.loadSource(src);
        }

        public static void onChannelSelectChanged(UnifiedAdminAdapter adapter, Channel chan, CompoundButton button, boolean isChecked) {
            adapter.setChannelSelected(chan, isChecked);
        }

        public static void onChannelRowClick(UnifiedAdminAdapter adapter, Channel chan, ChannelVH c, View view) {
            adapter.toggleChannelBox(chan, c);
        }

        public static void onChannelPlayClick(UnifiedAdminAdapter adapter, Channel chan, View view) {
            adapter.playChannel(chan);
        }

        public static void onChannelAddClick(UnifiedAdminAdapter adapter, Channel chan, View view) {
            adapter.addChannelToHome(chan);
        }

        public static void onChannelDeleteClick(UnifiedAdminAdapter adapter, Channel chan, int position, View view) {
            adapter.confirmChannelDelete(chan, position);
        }

        /**
         * Row order is always: the playlist header, one row per source, a second header, then one
         * row per channel. With 2 sources and 5 channels that gives positions 0, 1–2, 3 and 4–8, 9
         * rows in all.
         */
        public void updateItems(List<Map<String, Object>> src, List<Channel> chs, String title) {
            items.clear();
            items.add(new AdminItem(AdminItem.TYPE_HEADER, "M3U Playlists", true, false));
            for (Map<String, Object> s : src) items.add(new AdminItem(AdminItem.TYPE_SOURCE, s));
            // The Clear button appears only on the second header and only in home mode.
            boolean isHome = !selectedCategory.equalsIgnoreCase("BROWSER");
            items.add(new AdminItem(AdminItem.TYPE_HEADER, title, false, isHome));
            for (Channel c : chs) items.add(new AdminItem(AdminItem.TYPE_CHANNEL, c));
            notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) { return items.get(position).type; }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            if (viewType == AdminItem.TYPE_HEADER) return new HeaderVH(inflater.inflate(R.layout.item_admin_header, parent, false));
            else if (viewType == AdminItem.TYPE_SOURCE) return new SourceVH(inflater.inflate(R.layout.item_admin_source, parent, false));
            else return new ChannelVH(inflater.inflate(R.layout.item_admin_channel_grid, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            AdminItem item = items.get(position);
            if (holder instanceof HeaderVH) {
                HeaderVH h = (HeaderVH) holder;
                h.title.setText(item.title);
                h.btnAdd.setVisibility(item.showAddButton ? View.VISIBLE : View.GONE);
                h.btnAdd.setOnClickListener(v -> showSourceDialog(null, null));
                h.btnClear.setVisibility(item.showClearButton ? View.VISIBLE : View.GONE);
                h.btnClear.setOnClickListener(new UnifiedAdapterClickListener(this, 1));
            } else if (holder instanceof SourceVH) {
                SourceVH s = (SourceVH) holder;
                Map<String, Object> src = (Map<String, Object>) item.data;
                s.name.setText((String) src.get("name"));
                s.url.setText((String) src.get("url"));
                // The listener is detached before setting the state, so filling a reused row does
                // not write the old row's value to the database.
                s.sw.setOnCheckedChangeListener(null);
                s.sw.setChecked(src.get("active") instanceof Boolean && (Boolean) src.get("active"));
                s.sw.setOnCheckedChangeListener((v, act) -> mDatabase.child((String) src.get("key")).child("active").setValue(act));
                s.btnEdit.setOnClickListener(v -> showSourceDialog((String) src.get("key"), src));
                s.btnDelete.setOnClickListener(v -> mDatabase.child((String) src.get("key")).removeValue());
                // Tapping a source row loads its playlist and switches the screen into browser
                // mode.
                s.itemView.setOnClickListener(v -> loadM3uFromUrl((String) src.get("url")));
            } else if (holder instanceof ChannelVH) {
                ChannelVH c = (ChannelVH) holder;
                Channel chan = (Channel) item.data;
                c.name.setText(chan.getName());
                Glide.with(c.itemView.getContext()).load(chan.getLogoUrl())
                        .placeholder(R.drawable.app_icon)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(c.logo);

                // Same pattern as the source switch: without detaching first, a reused row would
                // add or remove the wrong channel while it is being bound.
                c.cbSelect.setVisibility(View.VISIBLE);
                c.cbSelect.setOnCheckedChangeListener(null);
                c.cbSelect.setChecked(selectedChannels.contains(chan));
                // Ticking the first box enters selection mode before the add. Unticking the last
                // box leaves selection mode, which also hides the bulk bar.
                c.cbSelect.setOnCheckedChangeListener(new CheckedChangeDispatcher(this, chan, 1));

                // Tapping the tile toggles its box, so all selection logic goes through the
                // checkbox listener above.
                c.itemView.setOnClickListener(new ClickDispatcher(this, chan, c, 0));

                c.itemView.setOnLongClickListener(null);

                c.btnPlay.setOnClickListener(new AdminSourceClickListener(this, chan, 0));
                c.btnAdd.setOnClickListener(v -> showAddToHomeDialog(chan));
                c.btnDelete.setOnClickListener(v -> confirmDelete(chan, position));
            }
        }

        private void addSource() {
            showSourceDialog(null, null);
        }

        private void confirmClearHome() {
            new AlertDialog.Builder(AdminSourceListActivity.this)
                .setTitle("Clear All Channels")
                .setMessage("Are you sure you want to remove ALL channels from the Home list? This will remove 180+ old channels.")
                .setPositiveButton("Clear All", new DialogClickDispatcher(this, 0))
                .setNegativeButton("Cancel", null)
                .show();
        }

        private void clearHome() {
            // Removes the whole home_layout node in one call. The home listener
            // then delivers an empty snapshot and the grid empties.
            homeRef.removeValue().addOnSuccessListener(new SendSuccessListener(this, 0));
        }

        private void showHomeCleared() {
            Toast.makeText(AdminSourceListActivity.this, "Home list cleared!", Toast.LENGTH_SHORT).show();
        }

        private void setSourceActive(Map<String, Object> src, boolean act) {
            mDatabase.child((String) src.get("key")).child("active").setValue(act);
        }

        private void editSource(Map<String, Object> src) {
            showSourceDialog((String) src.get("key"), src);
        }

        private void deleteSource(Map<String, Object> src) {
            mDatabase.child((String) src.get("key")).removeValue();
        }

        private void loadSource(Map<String, Object> src) {
            loadM3uFromUrl((String) src.get("url"));
        }

        private void setChannelSelected(Channel chan, boolean isChecked) {
            if (isChecked) {
                // Enter selection mode first, it clears the current selection
                if (!isSelectionMode) enterSelectionMode();
                selectedChannels.add(chan);
            } else {
                selectedChannels.remove(chan);
                if (selectedChannels.isEmpty()) exitSelectionMode();
            }
            updateSelectedCount();
        }

        private void toggleChannelBox(Channel chan, ChannelVH c) {
            boolean isChecked = selectedChannels.contains(chan);
            c.cbSelect.setChecked(!isChecked);
        }

        private void playChannel(Channel chan) {
            // The player gets a copy of the list as it stands at the moment of the tap.
            // The position comes from indexOf, so it matches that copy.
            DataHolder.getInstance().setChannelList(new ArrayList<>(displayList));
            Intent intent = new Intent(AdminSourceListActivity.this, PlayerActivity.class);
            intent.putExtra("position", displayList.indexOf(chan));
            intent.putExtra("url", chan.getUrl());
            intent.putExtra("name", chan.getName());
            startActivity(intent);
        }

        private void addChannelToHome(Channel chan) {
            showAddToHomeDialog(chan);
        }

        private void confirmChannelDelete(Channel chan, int position) {
            confirmDelete(chan, position);
        }

        @Override
        public int getItemCount() { return items.size(); }

        public class HeaderVH extends RecyclerView.ViewHolder {
            TextView title, btnAdd, btnClear;
            public HeaderVH(View v) { super(v); title = v.findViewById(R.id.tvHeaderTitle); btnAdd = v.findViewById(R.id.tvHeaderAdd); btnClear = v.findViewById(R.id.tvHeaderClear); }
        }
        public class SourceVH extends RecyclerView.ViewHolder {
            TextView name, url; SwitchCompat sw; View btnDelete, btnEdit;
            public SourceVH(View v) { super(v); name = v.findViewById(R.id.tvItemSourceName); url = v.findViewById(R.id.tvItemSourceUrl); sw = v.findViewById(R.id.switchSourceItem); btnDelete = v.findViewById(R.id.btnDeleteSource); btnEdit = v.findViewById(R.id.btnEditSource); }
        }
        public class ChannelVH extends RecyclerView.ViewHolder {
            TextView name; ImageView logo, btnAdd, btnPlay, btnDelete; CheckBox cbSelect;
            public ChannelVH(View v) { super(v); name = v.findViewById(R.id.tvChannelName); logo = v.findViewById(R.id.ivChannelLogo); btnAdd = v.findViewById(R.id.btnAddToHome); btnPlay = v.findViewById(R.id.btnPlayChannel); btnDelete = v.findViewById(R.id.btnDeleteChannel); cbSelect = v.findViewById(R.id.cbSelect); }
        }
    }

    /**
     * Detaches both live listeners so database updates stop calling into this activity after it is
     * destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mDatabase != null && sourcesListener != null) mDatabase.removeEventListener(sourcesListener);
        if (homeRef != null && homeListener != null) homeRef.removeEventListener(homeListener);
    }
}
