package com.prisario.livetv;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The user's own M3U playlists, kept on the device as one JSON array in SharedPreferences (as
 * FavoriteManager keeps favourites). Add and edit share one dialog; each row opens its channels.
 */
public class PlaylistActivity extends AppCompatActivity {
    private static final String PREF_NAME = "PlaylistsPref";
    private static final String KEY_PLAYLISTS = "playlists_list";

    private RecyclerView recyclerView;
    private TextView tvEmpty;
    /**
     * The adapter holds this same list object, so loadPlaylists refills it in place.
     */
    private final List<PlaylistModel> playlists = new ArrayList<>();
    private PlaylistAdapter adapter;
    private SharedPreferences sharedPreferences;
    private final Gson gson = new Gson();
    /**
     * The row whose options dialog was opened last; -1 until one is. The menu's edit and advanced
     * options act on it, or on the first playlist.
     */
    private int selectedPosition = -1;
    /**
     * The row the open edit dialog saves to.
     */
    private int editingPosition = -1;

    /**
     * These static entry points are called by the dispatcher classes. Each one only forwards to
     * the matching private method.
     */
    public static void onBackClick(PlaylistActivity activity, View v) {
        activity.closeScreen(v);
    }

    public static void onAddClick(PlaylistActivity activity, View v) {
        activity.showAddDialog(v);
    }

    public static void onRefreshClick(PlaylistActivity activity, View v) {
        activity.refreshPlaylists(v);
    }

    public static void onMenuClick(PlaylistActivity activity, View v) {
        activity.showMenuDialog(v);
    }

    public static void onDialogAddClick(PlaylistActivity activity, EditText input, AlertDialog dialog, View v) {
        activity.savePlaylist(input, dialog);
    }

    public static void onDialogSaveClick(PlaylistActivity activity, EditText input, AlertDialog dialog, View v) {
        activity.savePlaylist(input, dialog);
    }

    public static void onDialogCancelClick(AlertDialog dialog, View v) {
        dialog.dismiss();
    }

    public static void onDialogCloseClick(AlertDialog dialog, View v) {
        dialog.dismiss();
    }

    public static void onDialogDismissClick(AlertDialog dialog, View v) {
        dialog.dismiss();
    }

    public static void onDialogBackClick(AlertDialog dialog, View v) {
        dialog.dismiss();
    }

    public static void onPlayItemClick(int position, View v, PlaylistActivity activity, AlertDialog dialog) {
        activity.playPlaylist(position, dialog);
    }

    public static void onEditItemClick(int position, View v, PlaylistActivity activity, AlertDialog dialog) {
        activity.editPlaylist(position, dialog);
    }

    public static void onEditOptionClick(PlaylistActivity activity, AlertDialog dialog, View v) {
        activity.editSelectedPlaylist(dialog);
    }

    public static void onFolderOptionClick(PlaylistActivity activity, AlertDialog dialog, View v) {
        activity.openMediaFolders(dialog);
    }

    public static void onAdvancedOptionClick(PlaylistActivity activity, AlertDialog dialog, View v) {
        activity.showAdvancedDialog(dialog);
    }

    public static void onUpdateDialogClick(PlaylistActivity activity, UpdateResponse response, DialogInterface dialog, int which) {
        activity.openUpdate(response);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playlist);

        sharedPreferences = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        recyclerView = findViewById(R.id.rvPlaylists);
        tvEmpty = findViewById(R.id.tvPlaylistEmpty);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new PlaylistAdapter(this, playlists);
        recyclerView.setAdapter(adapter);

        findViewById(R.id.btnPlaylistBack).setOnClickListener(new PlaylistNavClickListener(this, 0));
        findViewById(R.id.btnPlaylistAdd).setOnClickListener(new PlaylistNavClickListener(this, 1));
        findViewById(R.id.btnPlaylistRefresh).setOnClickListener(new PlaylistNavClickListener(this, 2));
        findViewById(R.id.btnPlaylistMenu).setOnClickListener(new PlaylistNavClickListener(this, 3));

        loadPlaylists();
    }

    private void loadPlaylists() {
        playlists.clear();
        String json = sharedPreferences.getString(KEY_PLAYLISTS, null);
        if (json != null) {
            Type type = new TypeToken<List<PlaylistModel>>() {}.getType();
            List<PlaylistModel> stored = gson.fromJson(json, type);
            if (stored != null) playlists.addAll(stored);
        }
        showPlaylists();
    }

    private void showPlaylists() {
        // An empty list hides the rows and shows the empty message instead.
        tvEmpty.setVisibility(playlists.isEmpty() ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(playlists.isEmpty() ? View.GONE : View.VISIBLE);
        adapter.notifyDataSetChanged();
    }

    /**
     * Stores the list as it is in memory and shows it.
     */
    private void savePlaylists() {
        sharedPreferences.edit().putString(KEY_PLAYLISTS, gson.toJson(playlists)).apply();
        showPlaylists();
    }

    private void closeScreen(View v) {
        finish();
    }

    private void showAddDialog(View v) {
        showEditDialog(-1);
    }

    /**
     * One layout serves both: position -1 adds a playlist, any other position edits that one.
     */
    private void showEditDialog(int position) {
        editingPosition = position;
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_playlist_edit, null);
        AlertDialog dialog = new AlertDialog.Builder(this).setView(view).create();

        TextView tvTitle = view.findViewById(R.id.tvPlaylistDialogTitle);
        EditText etName = view.findViewById(R.id.etPlaylistName);
        EditText etUrl = view.findViewById(R.id.etPlaylistUrl);
        Button btnSave = view.findViewById(R.id.btnPlaylistSave);
        if (position < 0) {
            tvTitle.setText("Add Playlist");
            btnSave.setText("Add");
            btnSave.setOnClickListener(new PlaylistEditClickListener(this, etUrl, dialog, 1));
        } else {
            PlaylistModel playlist = playlists.get(position);
            tvTitle.setText("Edit Playlist");
            etName.setText(playlist.getName());
            etUrl.setText(playlist.getUrl());
            btnSave.setText("Save");
            btnSave.setOnClickListener(new PlaylistEditClickListener(this, etUrl, dialog, 0));
        }
        view.findViewById(R.id.btnPlaylistCancel).setOnClickListener(new PlaylistClickListener(dialog, 0));
        dialog.show();
    }

    /**
     * The name field is read through the dialog; an empty name takes the URL as the name.
     */
    private String nameFrom(AlertDialog dialog, String url) {
        EditText etName = dialog.findViewById(R.id.etPlaylistName);
        String name = etName.getText().toString().trim();
        return name.isEmpty() ? url : name;
    }

    /**
     * Add and Save both come here: editingPosition -1 adds a playlist, any other position changes
     * that one. An empty URL keeps the dialog open with the error on the field.
     */
    private void savePlaylist(EditText input, AlertDialog dialog) {
        String url = input.getText().toString().trim();
        if (url.isEmpty()) {
            input.setError("Enter the playlist URL");
            return;
        }
        String name = nameFrom(dialog, url);
        if (editingPosition < 0) {
            playlists.add(new PlaylistModel(name, url));
        } else {
            PlaylistModel playlist = playlists.get(editingPosition);
            playlist.setName(name);
            playlist.setUrl(url);
        }
        savePlaylists();
        dialog.dismiss();
    }

    private void refreshPlaylists(View v) {
        loadPlaylists();
        checkForUpdate();
    }

    /**
     * The splash's update check: UpdateService through Retrofit and Gson, at the update_url
     * setting. Only a higher versionCode than this build's shows the dialog; any failure, including
     * a malformed update_url, shows nothing.
     */
    private void checkForUpdate() {
        Call<UpdateResponse> call;
        try {
            call = UpdateService.checkUpdate(this);
        } catch (Exception e) {
            return;
        }
        call.enqueue(new Callback<UpdateResponse>() {
            @Override
            public void onResponse(Call<UpdateResponse> call, Response<UpdateResponse> response) {
                UpdateResponse update = UpdateService.newer(response);
                if (update != null) {
                    showUpdateDialog(update);
                }
            }

            @Override
            public void onFailure(Call<UpdateResponse> call, Throwable t) {
                // A failed check shows nothing, as on the splash.
            }
        });
    }

    private void showUpdateDialog(UpdateResponse update) {
        if (isFinishing()) return;
        new AlertDialog.Builder(this)
                .setTitle("Update Available")
                .setMessage("Version " + update.getVersionName() + "\n\n" + update.getUpdateMessage())
                .setPositiveButton("Update", new ConfirmDialogClickListener(this, update, 4))
                .setNegativeButton("Later", null)
                .show();
    }

    private void openUpdate(UpdateResponse response) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(response.getApkUrl())));
    }

    /**
     * Called by PlaylistAdapter when a row's options button is tapped.
     */
    void showPlaylistOptions(int position) {
        selectedPosition = position;
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_playlist_options, null);
        AlertDialog dialog = new AlertDialog.Builder(this).setView(view).create();
        TextView tvTitle = view.findViewById(R.id.tvPlaylistOptionsTitle);
        tvTitle.setText(playlists.get(position).getName());
        // Item before position plays; position before item edits.
        view.findViewById(R.id.btnPlaylistPlay).setOnClickListener(new PlaylistItemClickListener(this, dialog, position));
        view.findViewById(R.id.btnPlaylistEdit).setOnClickListener(new PlaylistItemClickListener(this, position, dialog));
        view.findViewById(R.id.btnPlaylistOptionsClose).setOnClickListener(new PlaylistClickListener(dialog, 1));
        dialog.show();
    }

    private void playPlaylist(int position, AlertDialog dialog) {
        dialog.dismiss();
        openChannels(playlists.get(position));
    }

    /**
     * Also called by PlaylistAdapter when a row is tapped.
     */
    void openChannels(PlaylistModel playlist) {
        Intent intent = new Intent(this, PlaylistChannelsActivity.class);
        intent.putExtra("playlist_name", playlist.getName());
        intent.putExtra("playlist_url", playlist.getUrl());
        startActivity(intent);
    }

    private void editPlaylist(int position, AlertDialog dialog) {
        dialog.dismiss();
        showEditDialog(position);
    }

    private void showMenuDialog(View v) {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_playlist_menu, null);
        AlertDialog dialog = new AlertDialog.Builder(this).setView(view).create();
        view.findViewById(R.id.btnMenuEdit).setOnClickListener(new PlaylistActionClickListener(this, dialog, 0));
        view.findViewById(R.id.btnMenuFolder).setOnClickListener(new PlaylistActionClickListener(this, dialog, 1));
        view.findViewById(R.id.btnMenuAdvanced).setOnClickListener(new PlaylistActionClickListener(this, dialog, 2));
        view.findViewById(R.id.btnMenuDismiss).setOnClickListener(new PlaylistClickListener(dialog, 2));
        dialog.show();
    }

    /**
     * The playlist whose options were opened last, or the first; -1 when there is none.
     */
    private int selectedOrFirst() {
        if (selectedPosition >= 0 && selectedPosition < playlists.size()) return selectedPosition;
        return playlists.isEmpty() ? -1 : 0;
    }

    private void editSelectedPlaylist(AlertDialog dialog) {
        dialog.dismiss();
        int position = selectedOrFirst();
        if (position < 0) {
            Toast.makeText(this, "No playlists yet", Toast.LENGTH_SHORT).show();
            return;
        }
        showEditDialog(position);
    }

    private void openMediaFolders(AlertDialog dialog) {
        dialog.dismiss();
        startActivity(new Intent(this, MusicActivity.class));
    }

    /**
     * Advanced shows the stored details of the selected playlist (or the first) in full, with a
     * back button.
     */
    private void showAdvancedDialog(AlertDialog menuDialog) {
        menuDialog.dismiss();
        int position = selectedOrFirst();
        if (position < 0) {
            Toast.makeText(this, "No playlists yet", Toast.LENGTH_SHORT).show();
            return;
        }
        PlaylistModel playlist = playlists.get(position);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_playlist_advanced, null);
        AlertDialog dialog = new AlertDialog.Builder(this).setView(view).create();
        ((TextView) view.findViewById(R.id.tvAdvancedName)).setText(playlist.getName());
        ((TextView) view.findViewById(R.id.tvAdvancedUrl)).setText(playlist.getUrl());
        view.findViewById(R.id.btnAdvancedBack).setOnClickListener(new PlaylistClickListener(dialog, 3));
        dialog.show();
    }
}
