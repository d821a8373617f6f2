/*
 * A small in-memory stand-in for Firebase Storage's FirebaseStorage, for running the app without
 * Google's servers. Uploaded bytes are kept in files under the temporary directory, so that their
 * download Uri (a file:// Uri) opens in Glide and through a ContentResolver.
 */
package com.google.firebase.storage;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;

public class FirebaseStorage {

    private static FirebaseStorage instance;

    // What was uploaded to each path, in this process.
    private final Map<String, File> uploads = new HashMap<>();
    private File dir;

    private FirebaseStorage() {
    }

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) {
            instance = new FirebaseStorage();
        }
        return instance;
    }

    public StorageReference getReference(String location) {
        return new StorageReference(this, "").child(location);
    }

    /**
     * Stores the bytes at the path, replacing what was uploaded there before.
     */
    synchronized void save(String path, InputStream in) throws IOException {
        if (dir == null) {
            dir = Files.createTempDirectory("storage").toFile();
        }
        File file = new File(dir, path);
        file.getParentFile().mkdirs();
        Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        uploads.put(path, file);
    }

    synchronized File uploaded(String path) {
        return uploads.get(path);
    }
}
