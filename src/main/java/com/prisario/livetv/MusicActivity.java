/*
 * Lists the device's audio and video files grouped by the directory that holds them, and opens
 * PlayerActivity for a chosen file. Once the read permission for the running API level is granted,
 * loadMediaFiles queries MediaStore for audio rows and then video rows, buckets each row into a
 * Folder keyed by its parent path, and refills folderList. One RecyclerView switches between
 * FolderAdapter over folderList and MediaAdapter over currentFolderFiles. isShowingFiles records
 * which adapter is attached, and it decides what back and the play-all button do. Both adapters
 * hold the activity's own list objects, so those lists are changed in place and then notified.
 */
package com.prisario.livetv;

import android.Manifest;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MusicActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    /**
     * The same list object is handed to FolderAdapter in onCreate, so it is only cleared and
     * refilled; assigning a new list would leave the adapter showing the old one.
     */
    private List<Folder> folderList = new ArrayList<>();
    /**
     * Backing list of MediaAdapter, refilled from the clicked Folder's files; it keeps its
     * contents after going back to the folder view.
     */
    private List<MediaFile> currentFolderFiles = new ArrayList<>(); 
    private MediaAdapter mediaAdapter;

    /**
     * Set when a folder is opened and cleared by onBackPressed; it must match the adapter
     * currently attached to recyclerView.
     */
    private boolean isShowingFiles = false;

    /**
     * Shared by both permission branches; results with any other request code are ignored.
     */
    private static final int REQUEST_PERMISSION = 123;

    /**
     * One directory holding at least one media file. path is the full parent directory and is the
     * grouping key, while name is only its last segment, so two directories with the same last
     * segment give two rows with the same label.
     */
    public static class Folder {
        String name;
        String path;
        List<MediaFile> files = new ArrayList<>();

        public Folder(String name, String path) {
            this.name = name;
            this.path = path;
        }
    }

    public static class MediaFile {
        String name;
        Uri uri;
        /**
         * Either "Audio" or "Video", as set in loadMediaFromStorage; shown as a media row's second
         * line and sent to PlayerActivity as the "type" extra.
         */
        String type; 

        public MediaFile(String name, Uri uri, String type) {
            this.name = name;
            this.uri = uri;
            this.type = type;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music);

        findViewById(android.R.id.content).setBackgroundColor(Color.parseColor("#212121"));

        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText("Storage Media");
        tvTitle.setTextColor(Color.parseColor("#FF00FF"));

        recyclerView = findViewById(R.id.recyclerViewMusic);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        View btnPlayAll = findViewById(R.id.btn_play_all);
        btnPlayAll.setOnClickListener(v -> onPlayAllClick(v));

        // Both adapters must exist before checkPermissions, because when permission is already
        // granted loadMediaFiles runs inside onCreate and calls
        // folderAdapter.notifyDataSetChanged.
        folderAdapter = new FolderAdapter(folderList);
        mediaAdapter = new MediaAdapter(currentFolderFiles);

        // The folder view shows first and stays empty until media has been loaded.
        recyclerView.setAdapter(folderAdapter);

        checkPermissions();
    }

    /**
     * Assigned in onCreate and reattached by onBackPressed to leave the file view.
     */
    private FolderAdapter folderAdapter;

    private void checkPermissions() {
        // API 33 and above asks for the separate audio and video permissions; older levels ask for
        // READ_EXTERNAL_STORAGE alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            String[] permissions = {
                    Manifest.permission.READ_MEDIA_AUDIO,
                    Manifest.permission.READ_MEDIA_VIDEO
            };
            // Media loads only if every listed permission is granted. One missing permission sends
            // both to ActivityCompat.requestPermissions.
            boolean granted = true;
            for (String perm : permissions) {
                if (ContextCompat.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }
            if (!granted) {
                ActivityCompat.requestPermissions(this, permissions, REQUEST_PERMISSION);
            } else {
                loadMediaFiles();
            }
        } else {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_PERMISSION);
            } else {
                loadMediaFiles();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSION) {
            // An empty result array counts as denied, because allGranted starts false when there
            // are no results to check.
            boolean allGranted = grantResults.length > 0;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                    break;
                }
            }
            if (allGranted) {
                loadMediaFiles();
            } else {
                // After a denial nothing is loaded, and the list stays empty until
                // checkPermissions runs again in a new onCreate.
                Toast.makeText(this, "Permission Denied", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void loadMediaFiles() {
        // Clearing first makes a repeated load replace the folders instead of adding duplicates.
        folderList.clear();
        loadMediaFromStorage();
        folderAdapter.notifyDataSetChanged();
    }

    private void loadMediaFromStorage() {
        // Audio and video share one map, so a directory holding both gives a single Folder with
        // its audio entries before its video entries. For example, /sdcard/Music/a.mp3 and
        // /sdcard/Music/b.mp4 become one row, "📁 Music (2)".
        HashMap<String, Folder> folderMap = new HashMap<>();

        // Load Audio
        Uri audioUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String audioPro[] = {
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.DISPLAY_NAME,
                MediaStore.Audio.Media.DATA
        };
        // Null selection and sort order return every row in the provider's default order; a null
        // cursor skips audio and goes on to video.
        Cursor cursor = getContentResolver().query(audioUri, audioPro, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // The file-system path is used only for grouping; playback uses the content URI
                // built from _ID.
                String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                String name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME));
                long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));

                // The URI is the collection URI with the row id appended, so id 42 gives the audio
                // collection URI followed by "/42".
                addFileToFolderMap(folderMap, path, name, ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id), "Audio");
            }
            cursor.close();
        }

        Uri videoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        String videoPro[] = {
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.DATA
        };
        Cursor vCursor = getContentResolver().query(videoUri, videoPro, null, null, null);
        if (vCursor != null) {
            while (vCursor.moveToNext()) {
                String path = vCursor.getString(vCursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                String name = vCursor.getString(vCursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME));
                long id = vCursor.getLong(vCursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));

                addFileToFolderMap(folderMap, path, name, ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id), "Video");
            }
            vCursor.close();
        }

        // HashMap values come in no defined order, so folder rows, and the folder that play-all
        // picks first, are not sorted.
        folderList.addAll(folderMap.values());
    }

    /**
     * The first file seen under a parent path creates that Folder, and later files are appended in
     * cursor order.
     */
    private void addFileToFolderMap(Map<String, Folder> map, String path, String name, Uri uri, String type) {
        File file = new File(path);
        String parentPath = file.getParent();
        // For /storage/emulated/0/Music/song.mp3, parentPath is "/storage/emulated/0/Music" and
        // parentName is "Music".
        String parentName = new File(path).getParentFile().getName(); 
        Folder folder = map.get(parentPath);
        if (folder == null) {
            folder = new Folder(parentName, parentPath);
            map.put(parentPath, folder);
        }
        folder.files.add(new MediaFile(name, uri, type));
    }

    @Override
    public void onBackPressed() {
        // In the file view, back returns to the folders and restores the title instead of closing
        // the activity; currentFolderFiles is left unchanged.
        if (isShowingFiles) {
            recyclerView.setAdapter(folderAdapter);
            isShowingFiles = false;
            TextView tvTitle = findViewById(R.id.tv_title);
            tvTitle.setText("Storage Media");
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Static entry point that only forwards to the private handler below.
     */
    public static void onPlayAllClick(MusicActivity activity, View v) {
        activity.onPlayAllClick(v);
    }

    private void onPlayAllClick(View v) {
        // In the file view it plays the opened folder's first file; otherwise it plays the first
        // file of the first folder in folderList. Only that single file's uri, name and type are
        // passed.
        if (isShowingFiles && !currentFolderFiles.isEmpty()) {
            MediaFile item = currentFolderFiles.get(0);
            Intent intent = new Intent(this, PlayerActivity.class);
            intent.putExtra("url", item.uri.toString());
            intent.putExtra("name", item.name);
            intent.putExtra("type", item.type);
            startActivity(intent);
        } else if (!folderList.isEmpty() && !folderList.get(0).files.isEmpty()) {
            MediaFile item = folderList.get(0).files.get(0);
            Intent intent = new Intent(this, PlayerActivity.class);
            intent.putExtra("url", item.uri.toString());
            intent.putExtra("name", item.name);
            intent.putExtra("type", item.type);
            startActivity(intent);
        } else {
            Toast.makeText(this, "No media found to play", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Inner class, so its click handler can reach recyclerView, mediaAdapter and the activity's
     * state fields.
     */
    public class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.ViewHolder> {
        List<Folder> folders;

        public FolderAdapter(List<Folder> folders) {
            this.folders = folders;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(android.R.layout.simple_list_item_1, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ViewHolder vh, int position) {
            Folder folder = folders.get(position);
            vh.text.setText("📁 " + folder.name + " (" + folder.files.size() + ")");
            vh.text.setTextColor(Color.parseColor("#FF00FF")); 
            vh.itemView.setBackgroundResource(R.drawable.item_bg_pink_border);
            // The cast relies on RecyclerView's item layout params being MarginLayoutParams; the
            // 16 sets a bottom gap in pixels between rows.
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) vh.itemView.getLayoutParams();
            layoutParams.setMargins(0, 0, 0, 16);
            vh.itemView.setLayoutParams(layoutParams);

            // Set on every bind so a recycled row opens the folder now bound to it.
            vh.itemView.setOnClickListener(v -> onFolderItemClick(folder, v));
        }

        public static void onFolderItemClick(FolderAdapter adapter, Folder folder, View v) {
            adapter.onFolderItemClick(folder, v);
        }

        private void onFolderItemClick(Folder folder, View v) {
            // Copies into the shared list instead of giving folder.files to the adapter, so
            // mediaAdapter keeps its single backing list; it is notified before being attached.
            currentFolderFiles.clear();
            currentFolderFiles.addAll(folder.files);
            mediaAdapter.notifyDataSetChanged();
            recyclerView.setAdapter(mediaAdapter);
            isShowingFiles = true;
            TextView tvTitle = findViewById(R.id.tv_title);
            tvTitle.setText(folder.name);
        }

        @Override
        public int getItemCount() {
            return folders.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView text;

            public ViewHolder(View v) {
                super(v);
                text = v.findViewById(android.R.id.text1);
            }
        }
    }

    public class MediaAdapter extends RecyclerView.Adapter<MediaAdapter.ViewHolder> {
        List<MediaFile> files;

        public MediaAdapter(List<MediaFile> files) {
            this.files = files;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(android.R.layout.simple_list_item_2, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ViewHolder vh, int position) {
            MediaFile file = files.get(position);
            vh.text1.setText(file.name);
            vh.text1.setTextColor(Color.parseColor("#FF00FF")); 
            vh.text2.setText(file.type);
            // Same magenta as the name, with 0xAA alpha so the type line looks dimmer.
            vh.text2.setTextColor(Color.parseColor("#AAFF00FF")); 

            vh.itemView.setBackgroundResource(R.drawable.item_bg_pink_border);
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) vh.itemView.getLayoutParams();
            layoutParams.setMargins(0, 0, 0, 16);
            vh.itemView.setLayoutParams(layoutParams);

            // Rebound each time so a recycled row plays the file now shown.
            vh.itemView.setOnClickListener(v -> onMediaItemClick(file, v));
        }

        public static void onMediaItemClick(MediaAdapter adapter, MediaFile file, View v) {
            adapter.onMediaItemClick(file, v);
        }

        private void onMediaItemClick(MediaFile file, View v) {
            // Uses the same extra keys as onPlayAllClick; "url" carries the content URI as a
            // string.
            Intent intent = new Intent(MusicActivity.this, PlayerActivity.class);
            intent.putExtra("url", file.uri.toString());
            intent.putExtra("name", file.name);
            intent.putExtra("type", file.type);
            startActivity(intent);
        }

        @Override
        public int getItemCount() {
            return files.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView text1, text2;

            public ViewHolder(View v) {
                super(v);
                text1 = v.findViewById(android.R.id.text1);
                text2 = v.findViewById(android.R.id.text2);
            }
        }
    }
}
