/*
 * A small in-memory stand-in for Firebase Storage's StorageReference, for running the app without
 * Google's servers: a path in the stand-in FirebaseStorage.
 */
package com.google.firebase.storage;

import android.app.ActivityThread;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.FileNotFoundException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class StorageReference {

    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    public StorageReference child(String pathString) {
        String joined = (path + "/" + pathString).replaceAll("/+", "/").replaceAll("^/|/$", "");
        return new StorageReference(storage, joined);
    }

    /**
     * Reads the file the Uri names through the application's ContentResolver (the caller gives no
     * Context) and stores its bytes at this path.
     */
    public UploadTask putFile(Uri uri) {
        UploadTask task = new UploadTask();
        try (InputStream in = ActivityThread.currentApplication().getContentResolver().openInputStream(uri)) {
            storage.save(path, in);
            task.finish(null);
        } catch (IOException e) {
            task.finish(e);
        }
        return task;
    }

    /**
     * A file:// Uri of the bytes uploaded to this path; fails when nothing was.
     */
    public Task<Uri> getDownloadUrl() {
        File file = storage.uploaded(path);
        TaskCompletionSource<Uri> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (file != null) {
                source.setResult(Uri.fromFile(file));
            } else {
                source.setException(new FileNotFoundException("Nothing was uploaded to " + path));
            }
        });
        return source.getTask();
    }
}
