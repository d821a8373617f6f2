/*
 * Shows the signed-in user's profile from the Realtime Database node users/<uid>, keeps it current
 * while the screen exists, and lets the user pick a picture that is saved only on the device.
 * onCreate reads the uid, builds the reference, wires the buttons and starts the listener.
 * onDestroy removes that same listener through the stored reference. A picked image comes back
 * through ActivityCallbackDispatcher to onImagePicked, then to handleImagePicked and
 * saveImageLocally. The copied file's path is kept per uid in the UserPrefs preferences, and the
 * listener falls back to it when the database has no profileImageUrl.
 */
package com.prisario.livetv;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.io.File;

public class UserProfileActivity extends AppCompatActivity {
    private ShapeableImageView ivProfile;
    private TextView tvName, tvEmail, tvExpiry, tvStatus;
    /**
     * userRef and userListener are both set during onCreate and are used together in onDestroy to
     * detach the listener.
     */
    private DatabaseReference userRef;
    private ValueEventListener userListener;
    /**
     * uid keys the database child, the local file name and the preference entry, which ties all
     * three to the signed-in account.
     */
    private String uid;
    private ProgressBar progressBar;

    // Image picker; the picked Uri is delivered to onImagePicked
    private final ActivityResultLauncher<String> mGetContent = registerForActivityResult(
            new ActivityResultContracts.GetContent(), new ActivityCallbackDispatcher(this, 4));

    /**
     * Each static method forwards to the matching private instance method, giving outside classes
     * a way in; ActivityCallbackDispatcher calls onImagePicked.
     */
    public static void onSubscribeClick(UserProfileActivity activity, View view) {
        activity.openSubscriptionPlans(view);
    }

    public static void onImagePicked(UserProfileActivity activity, Uri uri) {
        activity.handleImagePicked(uri);
    }

    public static void onLogoutClick(UserProfileActivity activity, View view) {
        activity.performLogout(view);
    }

    public static void onBackClick(UserProfileActivity activity, View view) {
        activity.closeActivity(view);
    }

    public static void onProfileImageClick(UserProfileActivity activity, View view) {
        activity.launchImagePicker(view);
    }

    public static void onChangePhotoClick(UserProfileActivity activity, View view) {
        activity.launchPhotoPicker(view);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);

        // getUid returns null when nobody is signed in, and this value goes straight into child(),
        // so the screen assumes a signed-in user.
        uid = FirebaseAuth.getInstance().getUid();
        // For uid abc, the listener reads the node users/abc.
        userRef = FirebaseDatabase.getInstance().getReference("users").child(uid);

        ivProfile = findViewById(R.id.ivProfileDetail);
        tvName = findViewById(R.id.tvProfileName);
        tvEmail = findViewById(R.id.tvProfileEmail);
        tvExpiry = findViewById(R.id.tvProfileExpiry);
        tvStatus = findViewById(R.id.tvProfileStatus);
        progressBar = findViewById(R.id.profileProgressBar);

        View btnChange = findViewById(R.id.btnChangePhoto);
        if (btnChange != null) btnChange.setOnClickListener(this::launchPhotoPicker);

        View mainAvatar = ivProfile;
        if (mainAvatar != null) mainAvatar.setOnClickListener(this::launchImagePicker);

        View btnBack = findViewById(R.id.btnBackProfile);
        if (btnBack != null) btnBack.setOnClickListener(this::closeActivity);

        View btnLogout = findViewById(R.id.btnLogoutProfile);
        if (btnLogout != null) btnLogout.setOnClickListener(this::performLogout);

        View btnRenew = findViewById(R.id.btnRenewProfile);
        if (btnRenew != null) btnRenew.setOnClickListener(this::openSubscriptionPlans);

        // Runs after the findViewById calls, because the listener writes into those views.
        loadUserData();
    }

    private void launchImagePicker(View v) {
        mGetContent.launch("image/*");
    }

    private void launchPhotoPicker(View v) {
        mGetContent.launch("image/*");
    }

    private void closeActivity(View v) {
        finish();
    }

    private void performLogout(View v) {
        FirebaseAuth.getInstance().signOut();
        startActivity(new Intent(this, LoginActivity.class));
        // finishAffinity closes this activity and those below it in the task, so pressing back on
        // the login screen does not return to the profile.
        finishAffinity();
    }

    private void openSubscriptionPlans(View v) {
        startActivity(new Intent(this, SubscriptionPlanActivity.class));
    }

    private void loadUserData() {
        // addValueEventListener fires now and again on every later change until onDestroy, so the
        // profile follows edits made elsewhere.
        userListener = userRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // A missing node yields null, and the views are then left as they are.
                User user = snapshot.getValue(User.class);
                if (user != null) {
                    tvName.setText(user.name);
                    tvEmail.setText(user.email);

                    // A null stored value shows the same default the three-argument User
                    // constructor sets; for example, a record without status displays Pending.
                    String date = (user.expiryDate == null) ? "Not Active" : user.expiryDate;
                    String status = (user.status == null) ? "Pending" : user.status;

                    tvExpiry.setText(date);
                    tvStatus.setText(status);

                    // Remote profile picture first, then the locally saved one, then the app icon
                    if (user.profileImageUrl != null && !user.profileImageUrl.isEmpty()) {
                        Glide.with(UserProfileActivity.this)
                                .load(user.profileImageUrl)
                                .placeholder(R.drawable.app_icon)
                                .error(R.drawable.app_icon)
                                .into(ivProfile);
                    } else {
                        // The key embeds the uid, for example local_profile_path_abc, so a path
                        // saved for one account is not used for another on the same device.
                        SharedPreferences sp = getSharedPreferences("UserPrefs", MODE_PRIVATE);
                        String localPath = sp.getString("local_profile_path_" + uid, null);
                        // The saved path is used only while the file still exists; otherwise the
                        // app icon is shown.
                        if (localPath != null && new java.io.File(localPath).exists()) {
                            Glide.with(UserProfileActivity.this)
                                    .load(new java.io.File(localPath))
                                    .placeholder(R.drawable.app_icon)
                                    .into(ivProfile);
                        } else {
                            ivProfile.setImageResource(R.drawable.app_icon);
                        }
                    }
                }
            }
            // Read errors are ignored, so the views keep whatever they last showed.
            @Override public void onCancelled(DatabaseError error) {}
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The exact listener object returned by addValueEventListener must be passed here, or
        // updates keep arriving after the activity is gone.
        userRef.removeEventListener(userListener);
    }

    private void handleImagePicked(Uri uri) {
        // A null uri means the picker was cancelled, so nothing is saved or changed.
        if (uri != null) {
            saveImageLocally(uri);
        }
    }

    private void saveImageLocally(Uri uri) {
        // The progress bar is hidden again on both the success path and the failure path.
        progressBar.setVisibility(View.VISIBLE);

        try {
            // Copy the picked image into app-private storage
            File storageDir = new File(getFilesDir(), "profiles");
            if (!storageDir.exists()) {
                // mkdirs creates the profiles directory on first use.
                storageDir.mkdirs();
            }

            // There is one file per uid, so each new pick overwrites the previous one; for uid abc
            // the file is files/profiles/profile_abc.jpg.
            File localFile = new File(storageDir, "profile_" + uid + ".jpg");

            java.io.InputStream in = getContentResolver().openInputStream(uri);
            java.io.OutputStream out = new java.io.FileOutputStream(localFile);
            byte[] buf = new byte[1024];
            int len;
            // read returns at least one byte or -1 at the end of the stream, so a 3000-byte image
            // is written as 1024, 1024 and 952 bytes.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            out.flush();
            out.close();
            in.close();

            // Remember the local path for this user
            SharedPreferences sp = getSharedPreferences("UserPrefs", MODE_PRIVATE);
            // apply writes to disk asynchronously but updates the in-memory preferences at once,
            // so the next onDataChange already sees this path.
            sp.edit().putString("local_profile_path_" + uid, localFile.getAbsolutePath()).apply();

            progressBar.setVisibility(View.GONE);
            Toast.makeText(this, "Profile Picture Saved Locally!", Toast.LENGTH_SHORT).show();

            // The image is shown directly because nothing is written to the database. If
            // profileImageUrl is set there, the next snapshot shows that remote image instead.
            Glide.with(this)
                    .load(localFile)
                    .placeholder(R.drawable.app_icon)
                    .into(ivProfile);

        } catch (Exception e) {
            // Any failure, such as an unreadable Uri or a write error, ends here, and the
            // exception's message is shown in the toast.
            progressBar.setVisibility(View.GONE);
            Toast.makeText(this, "Failed to save image: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
}
