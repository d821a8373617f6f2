/*
 * Shows the admin dashboard: live counts of users, channels and license keys from Firebase, plus
 * buttons and stat cards that open the other admin screens. onCreate looks up the views, loadStats
 * attaches three persistent listeners and onDestroy detaches the same three. Handlers are
 * registered through safeSetOnClick, and the static open* and helper methods let separate listener
 * classes reach the private handlers. A confirmed long press on the users card starts a bulk
 * export handled by AdminDashboardActivity$1, which calls performSingleSync for each user to POST
 * name, date and time as JSON.
 */
package com.prisario.livetv;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class AdminDashboardActivity extends AppCompatActivity {

    /**
     * Database root; the users, channels and license_keys children are read from it.
     */
    private DatabaseReference mDatabase;

    /**
     * findViewById returns null when the layout lacks an id, which is why every setText in
     * loadStats checks for null first.
     */
    private TextView tvTotalUsers, tvTotalChannels, tvTotalLicenses;
    private TextView tvOnlineApps, tvTrialUsers, tvExpiredUsers, tvApprovedUsers;
    /**
     * Held so onDestroy can detach exactly the listeners loadStats attached; a persistent listener
     * keeps firing until it is removed.
     */
    private ValueEventListener usersListener, channelsListener, licensesListener;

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

        // Runs after the views are looked up, because its callbacks write into these view fields
        // whenever data arrives.
        loadStats();
        setupClickListeners();
    }

    // Entry points used by AdminDashboardClickListener, AdapterClickListener,
    // DialogClickDispatcher and ArgRunnableDispatcher
    public static void openSources(AdminDashboardActivity activity, View view) {
        // Each open* method only forwards the view to the matching private show* handler, and none
        // of those handlers read the view.
        activity.showSources(view);
    }

    public static void openWebAdminLink(AdminDashboardActivity activity, View view) {
        activity.showWebAdminLink(view);
    }

    public static void openUserList(AdminDashboardActivity activity, View view) {
        activity.showUserList(view);
    }

    public static void openLicenses(AdminDashboardActivity activity, View view) {
        activity.showLicenses(view);
    }

    public static void openChannels(AdminDashboardActivity activity, View view) {
        activity.showChannels(view);
    }

    public static void openLicenseManager(AdminDashboardActivity activity, View view) {
        activity.showLicenseManager(view);
    }

    public static void openOnlineUsers(AdminDashboardActivity activity, View view) {
        activity.showOnlineUsers(view);
    }

    public static void openTrialLicenses(AdminDashboardActivity activity, View view) {
        activity.showTrialLicenses(view);
    }

    public static void openExpiredUsers(AdminDashboardActivity activity, View view) {
        activity.showExpiredUsers(view);
    }

    public static void openApprovedUsers(AdminDashboardActivity activity, View view) {
        activity.showApprovedUsers(view);
    }

    public static void logout(AdminDashboardActivity activity, View view) {
        activity.signOut(view);
    }

    public static void openPlanRequests(AdminDashboardActivity activity, View view) {
        activity.showPlanRequests(view);
    }

    public static void openNotices(AdminDashboardActivity activity, View view) {
        activity.showNotices(view);
    }

    public static void openHomePreview(AdminDashboardActivity activity, View view) {
        activity.showHomePreview(view);
    }

    public static void runGuarded(AdminDashboardActivity activity, View.OnClickListener listener, View view) {
        activity.callGuarded(listener, view);
    }

    /**
     * dialog and which are ignored; any call starts the full export.
     */
    public static void confirmSync(AdminDashboardActivity activity, DialogInterface dialog, int which) {
        activity.syncAllUsersToSheets();
    }

    /**
     * Runs the post on the calling thread and drops its result. On the main thread Android rejects
     * the network call, and performSingleSync catches that exception, so nothing is sent.
     */
    public static void syncUserToSheets(AdminDashboardActivity activity, User user) {
        activity.performSingleSync(user);
    }

    private void loadStats() {
        // Every change to users rebuilds all five counts from the whole snapshot. The total counts
        // every child, while the other four count only children that map to a User. So 10 children
        // with 2 unmappable ones show 10 in total but at most 8 across Trial, Expired and
        // Approved; the online count can overlap those because it is a separate flag.
        usersListener = mDatabase.child("users").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                long total = snapshot.getChildrenCount();
                long online = 0, trial = 0, expired = 0, approved = 0;
                for (DataSnapshot ds : snapshot.getChildren()) {
                    User u = ds.getValue(User.class);
                    if (u != null) {
                        if (u.isOnline) online++;
                        // Status matches are exact and case-sensitive; a status of "trial" or any
                        // other value is counted only in the total.
                        if ("Trial".equals(u.status)) trial++;
                        if ("Expired".equals(u.status)) expired++;
                        if ("Approved".equals(u.status)) approved++;
                    }
                }
                if (tvTotalUsers != null) tvTotalUsers.setText(String.valueOf(total));
                if (tvOnlineApps != null) tvOnlineApps.setText(String.valueOf(online));
                if (tvTrialUsers != null) tvTrialUsers.setText(String.valueOf(trial));
                if (tvExpiredUsers != null) tvExpiredUsers.setText(String.valueOf(expired));
                if (tvApprovedUsers != null) tvApprovedUsers.setText(String.valueOf(approved));
            }
            @Override public void onCancelled(@NonNull DatabaseError error) {}
        });

        channelsListener = mDatabase.child("channels").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // Shows only the number of direct children; their contents are never read.
                if (tvTotalChannels != null) tvTotalChannels.setText(String.valueOf(snapshot.getChildrenCount()));
            }
            @Override public void onCancelled(@NonNull DatabaseError error) {}
        });

        licensesListener = mDatabase.child("license_keys").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (tvTotalLicenses != null) tvTotalLicenses.setText(String.valueOf(snapshot.getChildrenCount()));
            }
            @Override public void onCancelled(@NonNull DatabaseError error) {}
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each removal names the same path the listener was added on in loadStats, which
        // removeEventListener needs in order to find it.
        mDatabase.child("users").removeEventListener(usersListener);
        mDatabase.child("channels").removeEventListener(channelsListener);
        mDatabase.child("license_keys").removeEventListener(licensesListener);
    }

    // Sets the listener only if the view exists and shows any error it throws as a toast
    private void safeSetOnClick(int id, View.OnClickListener listener) {
        View view = findViewById(id);
        if (view != null) {
            view.setOnClickListener(new AdapterClickListener(this, listener, 5));
        }
    }

    /**
     * Catches any Exception from the handler, for example ActivityNotFoundException from
     * startActivity, and shows its message instead of crashing; Errors still propagate.
     */
    private void callGuarded(View.OnClickListener listener, View v) {
        try {
            listener.onClick(v);
        } catch (Exception e) {
            Toast.makeText(this, "Error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Each button or card id is looked up on its own, so a layout missing some of them still gets
     * the rest wired.
     */
    private void setupClickListeners() {
        safeSetOnClick(R.id.btnLicenseMgmt, new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                showLicenseManager(v);
            }
        });

        safeSetOnClick(R.id.btnPlanRequests, new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                showPlanRequests(v);
            }
        });

        safeSetOnClick(R.id.btnManageNotice, new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                showNotices(v);
            }
        });

        safeSetOnClick(R.id.btnManageHome, new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                showHomePreview(v);
            }
        });

        // Playlist Manager পেজ ওপেন করার বাটন
        safeSetOnClick(R.id.btnPlaylistManagers, new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                showSources(v);
            }
        });
        // The approved users' subscriptions; nothing else opens that screen.
        safeSetOnClick(R.id.btnSubscriptions, v -> startActivity(new Intent(this, AdminSubscriptionsActivity.class)));

        // --- User Card এ লং প্রেস করলে সিঙ্ক ডায়ালগ দেখাবে ---
        android.view.View statsUser = findViewById(R.id.cardTotalUsers);
        // cardTotalUsers also gets a normal click further down that opens the user list; returning
        // true consumes the long press so that click does not also fire.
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
                showWebAdminLink(v);
            }
        });

        // Stats Card Click Listeners
        safeSetOnClick(R.id.cardTotalUsers, new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                showUserList(v);
            }
        });

        safeSetOnClick(R.id.cardTotalLicenses, new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                showLicenses(v);
            }
        });

        safeSetOnClick(R.id.cardTotalChannels, new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                showChannels(v);
            }
        });

        safeSetOnClick(R.id.cardOnlineApps, new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                showOnlineUsers(v);
            }
        });

        safeSetOnClick(R.id.cardTrialStats, new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                showTrialLicenses(v);
            }
        });

        safeSetOnClick(R.id.cardExpiredStats, new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                showExpiredUsers(v);
            }
        });

        safeSetOnClick(R.id.cardApprovedStats, new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                showApprovedUsers(v);
            }
        });

        safeSetOnClick(R.id.btnLogout, new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                signOut(v);
            }
        });
    }

    /**
     * Opens the same screen as the licenses card does in showLicenses.
     */
    private void showLicenseManager(View v) {
        startActivity(new Intent(AdminDashboardActivity.this, AdminLicenseActivity.class));
    }

    private void showPlanRequests(View v) {
        startActivity(new Intent(AdminDashboardActivity.this, AdminPlanRequestsActivity.class));
    }

    private void showNotices(View v) {
        startActivity(new Intent(AdminDashboardActivity.this, AdminNoticeActivity.class));
    }

    private void showHomePreview(View v) {
        startActivity(new Intent(AdminDashboardActivity.this, AdminHomePreviewActivity.class));
    }

    private void showSources(View v) {
        startActivity(new Intent(AdminDashboardActivity.this, AdminSourceListActivity.class));
    }

    /**
     * Handed to any app that handles ACTION_VIEW for the address; with none installed,
     * startActivity throws ActivityNotFoundException and the toast is shown instead of a crash.
     */
    private void showWebAdminLink(View v) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://webadmin.example/"));
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(AdminDashboardActivity.this, "No browser found to open link", Toast.LENGTH_SHORT).show();
        }
    }

    private void showUserList(View v) {
        startActivity(new Intent(AdminDashboardActivity.this, AdminUserListActivity.class));
    }

    private void showLicenses(View v) {
        startActivity(new Intent(AdminDashboardActivity.this, AdminLicenseActivity.class));
    }

    private void showChannels(View v) {
        startActivity(new Intent(AdminDashboardActivity.this, AdminChannelListActivity.class));
    }

    /**
     * Opens the same user list as showUserList but adds a "filter" extra of "Online";
     * showExpiredUsers and showApprovedUsers pass "Expired" and "Approved" the same way.
     */
    private void showOnlineUsers(View v) {
        Intent intent = new Intent(AdminDashboardActivity.this, AdminUserListActivity.class);
        intent.putExtra("filter", "Online");
        startActivity(intent);
    }

    private void showTrialLicenses(View v) {
        startActivity(new Intent(AdminDashboardActivity.this, AdminTrialLicenseActivity.class));
    }

    private void showExpiredUsers(View v) {
        Intent intent = new Intent(AdminDashboardActivity.this, AdminUserListActivity.class);
        intent.putExtra("filter", "Expired");
        startActivity(intent);
    }

    private void showApprovedUsers(View v) {
        Intent intent = new Intent(AdminDashboardActivity.this, AdminUserListActivity.class);
        intent.putExtra("filter", "Approved");
        startActivity(intent);
    }

    /**
     * Signs out first. finishAffinity then closes this activity and those below it in the task, so
     * Back from the login screen cannot return to the dashboard.
     */
    private void signOut(View v) {
        FirebaseAuth.getInstance().signOut();
        startActivity(new Intent(AdminDashboardActivity.this, AdminLoginActivity.class));
        finishAffinity();
    }

    /**
     * Asks for confirmation before the long-running export; Cancel passes a null listener, which
     * just dismisses the dialog.
     */
    private void showSyncDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle("Sync to Google Sheets?");
        builder.setMessage("This will export all existing users to your Google Sheet. It may take a moment.");
        builder.setPositiveButton("Start Sync", (dialog, which) -> {
            syncAllUsersToSheets();
        });
        builder.setNegativeButton("Cancel", null);
        builder.show();
    }

    /**
     * The toast shows at once, but the export starts only when the single read of users returns;
     * AdminDashboardActivity$1 then shows the completion toast with the success count.
     */
    private void syncAllUsersToSheets() {
        Toast.makeText(this, "Sync Started. Please wait...", Toast.LENGTH_SHORT).show();

        mDatabase.child("users").addListenerForSingleValueEvent(new AdminDashboardActivity$1(this));
    }

    /**
     * Runs one post on its own thread and discards the result.
     */
    private void sendDataToGoogleSheets(User user) {
        new Thread(() -> performSingleSync(user)).start();
    }

    /**
     * Posts one user as JSON with name, date and time, and returns true only for a 2xx response.
     * Any exception from formatting, building or sending is printed and turned into false, so
     * callers never see one thrown. It is package-private so AdminDashboardActivity$1 can call it
     * from its worker thread.
     */
    final boolean performSingleSync(User u) {
        try {
            // Formatters are created on each call because SimpleDateFormat is not thread-safe and
            // this method runs on background threads; the device's default locale decides the
            // AM/PM text.
            java.text.SimpleDateFormat dateSdf = new java.text.SimpleDateFormat("dd-MM-yyyy", java.util.Locale.getDefault());
            java.text.SimpleDateFormat timeSdf = new java.text.SimpleDateFormat("hh:mm a", java.util.Locale.getDefault());
            // A createdAt of 0 or below is treated as unknown and replaced by the current time, so
            // such a user is exported with the sync date rather than 01-01-1970.
            long time = u.createdAt > 0 ? u.createdAt : System.currentTimeMillis();
            String d = dateSdf.format(new java.util.Date(time));
            String t = timeSdf.format(new java.util.Date(time));

            com.google.gson.JsonObject json = new com.google.gson.JsonObject();
            // Only these three fields are sent; status, the online flag and createdAt itself stay
            // out of the export.
            json.addProperty("name", u.name);
            json.addProperty("date", d);
            json.addProperty("time", t);

            OkHttpClient client = new OkHttpClient();
            // The charset in the media type makes OkHttp encode the JSON string as UTF-8.
            RequestBody body = RequestBody.create(MediaType.get("application/json; charset=utf-8"), json.toString());
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url("https://script.google.com/macros/s/YOUR_SCRIPT_ID/exec");
            requestBuilder.method("POST", body);

            // try-with-resources closes the response and frees its connection even though the body
            // is never read.
            try (Response response = client.newCall(requestBuilder.build()).execute()) {
                return response.isSuccessful();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
