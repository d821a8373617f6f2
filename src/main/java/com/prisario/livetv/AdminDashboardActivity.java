package com.prisario.livetv;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.regex.Pattern;

/**
 * Admin home screen that shows live counts of users, channels and licenses from the realtime
 * database, with buttons and cards that open the other admin screens.
 */
public class AdminDashboardActivity extends e.m_2 {

    private DatabaseReference mDatabase;

    private TextView tvTotalUsers, tvTotalChannels, tvTotalLicenses;
    private TextView tvOnlineApps, tvTrialUsers, tvExpiredUsers, tvApprovedUsers;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_dashboard);

        mDatabase = FirebaseDatabase.getInstance().getReference();

        tvTotalUsers = findViewById(R.id.tvTotalUsers);
        tvTotalChannels = findViewById(R.id.tvTotalChannels);
        tvTotalLicenses = findViewById(R.id.tvTotalLicenses);

        tvOnlineApps = findViewById(R.id.tvOnlineApps);
        tvTrialUsers = findViewById(R.id.tvTrialUsers);
        tvExpiredUsers = findViewById(R.id.tvExpiredUsers);
        tvApprovedUsers = findViewById(R.id.tvApprovedUsers);

        loadStats();
        setupClickListeners();
    }

    private void loadStats() {
        // This listener stays attached, so the counts are recomputed on every change under
        // "users". Status matching is exact and case-sensitive, so a status such as "trial" lands
        // in no bucket.
        mDatabase.child("users").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // Total is the raw child count, so children that map to a null User still count
                // here even though they add to no bucket.
                long total = snapshot.getChildrenCount();
                long online = 0, trial = 0, expired = 0, approved = 0;
                for (DataSnapshot ds : snapshot.getChildren()) {
                    User u = ds.getValue(User.class);
                    if (u != null) {
                        // Online is counted independently of status, so one user can add to online
                        // and also to one status count.
                        if (u.isOnline) online++;
                        if ("Trial".equals(u.status)) trial++;
                        if ("Expired".equals(u.status)) expired++;
                        if ("Approved".equals(u.status)) approved++;
                    }
                }
                // Null checks let a layout leave out any counter without crashing.
                if (tvTotalUsers != null) tvTotalUsers.setText(String.valueOf(total));
                if (tvOnlineApps != null) tvOnlineApps.setText(String.valueOf(online));
                if (tvTrialUsers != null) tvTrialUsers.setText(String.valueOf(trial));
                if (tvExpiredUsers != null) tvExpiredUsers.setText(String.valueOf(expired));
                if (tvApprovedUsers != null) tvApprovedUsers.setText(String.valueOf(approved));
            }
            @Override public void onCancelled(@NonNull DatabaseError error) {}
        });

        mDatabase.child("channels").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (tvTotalChannels != null) tvTotalChannels.setText(String.valueOf(snapshot.getChildrenCount()));
            }
            @Override public void onCancelled(@NonNull DatabaseError error) {}
        });

        mDatabase.child("licenses").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (tvTotalLicenses != null) tvTotalLicenses.setText(String.valueOf(snapshot.getChildrenCount()));
            }
            @Override public void onCancelled(@NonNull DatabaseError error) {}
        });
    }

    // Sets the listener only if the view exists and shows any error it throws as a toast
    private void safeSetOnClick(int id, View.OnClickListener listener) {
        // With no view for this id the button just does nothing. Any exception from the listener,
        // such as a target screen that cannot be started, becomes a toast instead of a crash.
        View view = findViewById(id);
        if (view != null) {
            view.setOnClickListener(v -> {
                try {
                    listener.onClick(v);
                } catch (Exception e) {
                    Toast.makeText(this, "Error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    private void setupClickListeners() {
        safeSetOnClick(R.id.btnLicenseMgmt, new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                startActivity(new Intent(AdminDashboardActivity.this, AdminLicenseActivity.class));
            }
        });

        safeSetOnClick(R.id.btnPlanRequests, new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                startActivity(new Intent(AdminDashboardActivity.this, AdminPlanRequestsActivity.class));
            }
        });

        safeSetOnClick(R.id.btnManageNotice, new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                startActivity(new Intent(AdminDashboardActivity.this, AdminNoticeActivity.class));
            }
        });

        safeSetOnClick(R.id.btnManageHome, new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                startActivity(new Intent(AdminDashboardActivity.this, AdminHomePreviewActivity.class));
            }
        });

        // Playlist Manager পেজ ওপেন করার বাটন
        safeSetOnClick(R.id.btnPlaylistManagers, new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                startActivity(new Intent(AdminDashboardActivity.this, AdminSourceListActivity.class));
            }
        });

        // --- User Card এ লং প্রেস করলে সিঙ্ক ডায়ালগ দেখাবে ---
        android.view.View statsUser = findViewById(R.id.cardTotalUsers);
        // Long-pressing the users card opens the sync dialog. Returning true consumes the gesture,
        // so the plain click set on the same card below does not also open the user list.
        if (statsUser != null) {
            statsUser.setOnLongClickListener(v -> {
                showSyncDialog();
                return true;
            });
        }

        // ওয়েব অ্যাডমিন প্যানেলে যাওয়ার লিংক ওপেন করার বাটন
        safeSetOnClick(R.id.btnWebAdminLink, new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                // Catching here first gives a browser-specific message instead of the generic one
                // from safeSetOnClick.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://webadmin.example/"));
                    startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(AdminDashboardActivity.this, "No browser found to open link", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Stats Card Click Listeners
        safeSetOnClick(R.id.cardTotalUsers, new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                startActivity(new Intent(AdminDashboardActivity.this, AdminUserListActivity.class));
            }
        });

        safeSetOnClick(R.id.cardTotalLicenses, new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                startActivity(new Intent(AdminDashboardActivity.this, AdminLicenseActivity.class));
            }
        });

        safeSetOnClick(R.id.cardTotalChannels, new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                startActivity(new Intent(AdminDashboardActivity.this, AdminChannelListActivity.class));
            }
        });

        safeSetOnClick(R.id.cardOnlineApps, new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                Intent intent = new Intent(AdminDashboardActivity.this, AdminUserListActivity.class);
                // The list screen gets the same spelling used for counting. Trial stats open a
                // separate screen instead.
                intent.putExtra("filter", "Online");
                startActivity(intent);
            }
        });

        safeSetOnClick(R.id.cardTrialStats, new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                startActivity(new Intent(AdminDashboardActivity.this, AdminTrialLicenseActivity.class));
            }
        });

        safeSetOnClick(R.id.cardExpiredStats, new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                Intent intent = new Intent(AdminDashboardActivity.this, AdminUserListActivity.class);
                intent.putExtra("filter", "Expired");
                startActivity(intent);
            }
        });

        safeSetOnClick(R.id.cardApprovedStats, new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                Intent intent = new Intent(AdminDashboardActivity.this, AdminUserListActivity.class);
                intent.putExtra("filter", "Approved");
                startActivity(intent);
            }
        });

        safeSetOnClick(R.id.btnLogout, new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                // Sign out before leaving. finishAffinity clears this task's activities so Back
                // cannot return to the dashboard.
                FirebaseAuth.getInstance().signOut();
                startActivity(new Intent(AdminDashboardActivity.this, AdminLoginActivity.class));
                finishAffinity();
            }
        });
    }

    /**
     * Sync runs only after confirmation. Cancel has a null listener, so it just closes the dialog.
     */
    private void showSyncDialog() {
        e.i_2 builder = new e.i_2(this).setTitle("Sync to Google Sheets?");
        builder.a.g = "This will export all existing users to your Google Sheet. It may take a moment.";
        builder.b("Start Sync", (dialog, which) -> {
            syncAllUsersToSheets();
        });
        builder.a("Cancel", null);
        builder.c();
    }

    private void syncAllUsersToSheets() {
        Toast.makeText(this, "Sync Started. Please wait...", Toast.LENGTH_SHORT).show();

        // Reads "users" once instead of staying subscribed. The export itself runs in
        // AdminDashboardActivity$1.
        mDatabase.child("users").addListenerForSingleValueEvent(new AdminDashboardActivity$1(this));
    }

    /**
     * Runs one sync on a new thread and drops the boolean result.
     */
    private void sendDataToGoogleSheets(User user) {
        new Thread(() -> performSingleSync(user)).start();
    }

    /**
     * Posts one user's name plus creation date and time as JSON, blocking until the reply arrives.
     * Returns false on any exception. Package-visible so the bulk-sync listener can call it from
     * its worker thread.
     */
    final boolean performSingleSync(User u) {
        try {
            // New formatters on every call because SimpleDateFormat is not thread-safe and this
            // runs on worker threads. The patterns give day-month-year with dashes and a 12-hour
            // clock with an AM/PM marker, in the device's default locale and time zone.
            java.text.SimpleDateFormat dateSdf = new java.text.SimpleDateFormat("dd-MM-yyyy", java.util.Locale.getDefault());
            java.text.SimpleDateFormat timeSdf = new java.text.SimpleDateFormat("hh:mm a", java.util.Locale.getDefault());
            // An unset or non-positive createdAt falls back to now, so such users are exported
            // with the sync time rather than a signup time.
            long time = u.createdAt > 0 ? u.createdAt : System.currentTimeMillis();
            String d = dateSdf.format(new java.util.Date(time));
            String t = timeSdf.format(new java.util.Date(time));

            com.google.gson.JsonObject json = new com.google.gson.JsonObject();
            json.addProperty("name", u.name);
            json.addProperty("date", d);
            json.addProperty("time", t);

            j7.a0_2 client = new j7.a0_2();
            Pattern pattern = j7.v_2.d;
            j7.h0_2 body = j7.h0_2.create(r7.d_2.v("application/json; charset=utf-8"), json.toString());
            j7.c0_2 requestBuilder = new j7.c0_2();
            requestBuilder.e("https://script.google.com/macros/s/YOUR_SCRIPT_ID/exec");
            requestBuilder.c("POST", body);

            // Try-with-resources closes the response even when the return value is read, releasing
            // the connection.
            try (j7.j0_2 response = client.a(requestBuilder.a()).e()) {
                return response.c();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
