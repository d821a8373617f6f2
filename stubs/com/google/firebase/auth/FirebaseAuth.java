/*
 * A small in-memory stand-in for Firebase Auth's FirebaseAuth, for running the app without
 * Google's servers. Accounts (e-mail and password) live in memory for as long as the process.
 */
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

public class FirebaseAuth {

    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    private static final String UID_CHARS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
    private static FirebaseAuth instance;

    // Both keyed by the lower-case e-mail.
    private final Map<String, FirebaseUser> users = new HashMap<>();
    /**
     * Accounts and passwords live only in these in-memory maps. They are lost when the process
     * ends, unlike the real service, which keeps accounts on its servers.
     */
    private final Map<String, String> passwords = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public synchronized String getUid() {
        return currentUser == null ? null : currentUser.getUid();
    }

    /**
     * A new account is signed in at once, as with the real service.
     */
    public synchronized Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        String key = email.toLowerCase(Locale.ROOT);
        if (!EMAIL.matcher(key).matches()) {
            return finish(new FirebaseAuthInvalidCredentialsException(
                    "The e-mail address is not well formed."));
        }
        if (password.length() < 6) {
            return finish(new FirebaseAuthWeakPasswordException(
                    "The password must have at least 6 characters."));
        }
        if (users.containsKey(key)) {
            return finish(new FirebaseAuthUserCollisionException(
                    "The e-mail address is already in use by another account."));
        }
        FirebaseUser user = new FirebaseUser(newUid(), key);
        users.put(key, user);
        passwords.put(key, password);
        currentUser = user;
        return finish(null);
    }

    public synchronized Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        String key = email.toLowerCase(Locale.ROOT);
        if (!users.containsKey(key) || !passwords.get(key).equals(password)) {
            return finish(new FirebaseAuthInvalidCredentialsException(
                    "The e-mail address or the password is wrong."));
        }
        currentUser = users.get(key);
        return finish(null);
    }

    public synchronized void signOut() {
        currentUser = null;
    }

    private String newUid() {
        String uid;
        do {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 28; i++) {
                sb.append(UID_CHARS.charAt(random.nextInt(UID_CHARS.length())));
            }
            uid = sb.toString();
        } while (uidTaken(uid));
        return uid;
    }

    private boolean uidTaken(String uid) {
        for (FirebaseUser user : users.values()) {
            if (user.getUid().equals(uid)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The task completes on the main looper, after the caller has had the chance to add listeners.
     */
    private static Task<AuthResult> finish(Exception error) {
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        // The task completes on the next main-looper turn, with no network call, unlike the real
        // service, which completes only after its servers answer.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (error == null) {
                source.setResult(new AuthResult() {
                });
            } else {
                source.setException(error);
            }
        });
        return source.getTask();
    }
}
