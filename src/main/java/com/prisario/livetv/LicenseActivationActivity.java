/*
 * Activates a signed-in user's account from a license key held in Firebase Realtime Database. A
 * tap reads the key's node under license_keys once. If it exists with status "active" and a
 * positive duration, the user's node under users is written with an approval status, expiry date,
 * subscription type and the key, the key is marked as used by this user, and the app moves on to
 * MainActivity. Every rejection or read failure goes through showError, which re-enables the
 * button and hides the spinner that the lookup turned on.
 */
package com.prisario.livetv;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import util.EditTextUtil;
import androidx.appcompat.app.AppCompatActivity;

public class LicenseActivationActivity extends AppCompatActivity {

    private EditText etLicenseKey;
    private Button btnActivate;
    private ProgressBar progressBar;
    private DatabaseReference mDatabase;
    /**
     * Firebase Auth id of the current user, read once in onCreate and used both as the child key
     * under users and as the key's usedBy value.
     */
    private String uid;

    // Entry point used by MultiClickListener
    public static void onActivateClick(LicenseActivationActivity activity, View view) {
        // Runs the same validation and lookup as the button's own click listener.
        activity.handleActivation();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_license_activation);

        uid = FirebaseAuth.getInstance().getUid();
        mDatabase = FirebaseDatabase.getInstance().getReference();

        etLicenseKey = findViewById(R.id.et_license_key);
        btnActivate = findViewById(R.id.btn_activate);
        progressBar = findViewById(R.id.progress_bar);

        btnActivate.setOnClickListener(v -> handleActivation());
    }

    private void handleActivation() {
        final String inputKey = EditTextUtil.textOf(etLicenseKey);

        if (inputKey.isEmpty()) {
            Toast.makeText(this, "Please enter a License Key", Toast.LENGTH_SHORT).show();
            return;
        }

        // Keys holding database path characters cannot exist and must not address other nodes
        if (inputKey.matches(".*[.#$\\[\\]/].*")) {
            Toast.makeText(this, "Invalid License Key!", Toast.LENGTH_SHORT).show();
            return;
        }

        // Disabled while the lookup is pending so repeated taps do not start parallel reads;
        // showError turns it back on, while success finishes the activity.
        btnActivate.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);

        mDatabase.child("license_keys").child(inputKey).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    String status = snapshot.child("status").getValue(String.class);
                    // Only the exact string "active" passes; a missing status or any other value,
                    // such as "used", falls through to the already-used message.
                    if ("active".equals(status)) {
                        // Duration may be given in days or in months of 30 days
                        int days = 0;
                        if (snapshot.hasChild("durationDays")) {
                            // durationDays wins when both fields are present; for example,
                            // durationMonths 3 with no durationDays gives 90 days.
                            days = snapshot.child("durationDays").getValue(Integer.class);
                        } else if (snapshot.hasChild("durationMonths")) {
                            days = snapshot.child("durationMonths").getValue(Integer.class) * 30;
                        }

                        // A zero here covers a key with neither field as well as a stored duration
                        // of zero or less.
                        if (days > 0) {
                            activateUser(inputKey, days);
                        } else {
                            showError("Invalid key duration.");
                        }
                    } else {
                        showError("This key is already used or expired.");
                    }
                } else {
                    showError("Invalid License Key!");
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
                showError("Database Error: " + error.getMessage());
            }
        });
    }

    private void activateUser(String key, int daysToAdd) {
        // Calculate Expiry Date
        Calendar calendar = Calendar.getInstance();
        // Counts from the current date: adding 30 days on the 1st of a 31-day month gives the 31st
        // of that month, which is then formatted as yyyy-MM-dd.
        calendar.add(Calendar.DAY_OF_YEAR, daysToAdd);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String calculatedExpiry = sdf.format(calendar.getTime());

        // Update User Profile
        mDatabase.child("users").child(uid).child("status").setValue("Approved");
        mDatabase.child("users").child(uid).child("expiryDate").setValue(calculatedExpiry);
        mDatabase.child("users").child(uid).child("subscriptionType").setValue("Premium");
        mDatabase.child("users").child(uid).child("licenseKey").setValue(key);

        // Update Key Status
        mDatabase.child("license_keys").child(key).child("status").setValue("used");
        // Because status becomes "used", a later lookup of the same key fails the active check and
        // shows the already-used message.
        mDatabase.child("license_keys").child(key).child("usedBy").setValue(uid);

        // None of the writes above is awaited; the toast, navigation and finish run as soon as the
        // calls have been issued.
        Toast.makeText(this, "Account Activated Successfully for " + daysToAdd + " Days!", Toast.LENGTH_LONG).show();
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    private void showError(String message) {
        // Undoes the pending state set before the lookup, so the user can correct the key and try
        // again.
        btnActivate.setEnabled(true);
        progressBar.setVisibility(View.GONE);
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
}
