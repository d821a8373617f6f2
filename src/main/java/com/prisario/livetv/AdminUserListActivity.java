/*
 * Lists the users stored under the "users" database path, grouped by sign-up day with the newest
 * day first, and lets an admin change or delete them. loadUsers keeps a live listener that
 * rebuilds fullUserList, writes back "Expired" where a user's expiry has passed, and applies the
 * optional "filter" intent extra. It then hands a day-keyed map to updateGroupedUI, which refills
 * groupedList, the list the adapter shows. The search box narrows fullUserList by name through
 * filterUsers, and clearing it runs loadUsers again. Tapping a user opens showUserOptionsDialog,
 * and runUserOption maps the chosen index to an update, a date picker or a delete, while the
 * static methods forward outside listeners to these private members.
 */
package com.prisario.livetv;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class AdminUserListActivity extends AppCompatActivity {

    /**
     * Points at the "users" root; every read, per-user write and the delete-all act on it or its
     * children.
     */
    private DatabaseReference mDatabase;
    private RecyclerView rvUsers;

    private AdminUserGroupAdapter groupAdapter;
    /**
     * The adapter holds this same list object, so it is only cleared and refilled, never replaced,
     * and notifyDataSetChanged must follow each change.
     */
    private List<UserGroup> groupedList = new ArrayList<>();
    /**
     * Holds the users that passed the intent filter in the latest snapshot; filterUsers searches
     * only this list, so a search never brings back users the filter dropped.
     */
    private List<User> fullUserList = new ArrayList<>();
    /**
     * Kept so that loadUsers can remove the previous registration and onDestroy can detach it.
     */
    private ValueEventListener usersListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_user_list);

        mDatabase = FirebaseDatabase.getInstance().getReference("users");
        rvUsers = findViewById(R.id.rvAdminUsers);
        rvUsers.setLayoutManager(new LinearLayoutManager(this));

        // The adapter gets showUserOptionsDialog as its callback that takes a User.
        groupAdapter = new AdminUserGroupAdapter(groupedList, this::showUserOptionsDialog);
        rvUsers.setAdapter(groupAdapter);

        findViewById(R.id.btnDeleteAllUsers).setOnClickListener(v -> showDeleteAllConfirmation());

        // Registered before the search watcher is added; onDataChange reads the search box, which
        // exists once setContentView has run.
        loadUsers();

        EditText etSearch = findViewById(R.id.etUserSearch);
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on each keystroke; an empty box makes filterUsers fall back to loadUsers.
                filterUsers(s.toString());
            }
            @Override
            public void afterTextChanged(Editable s) {}
        });
    }

    // Entry points used by MultiClickListener, UserListDialogClickListener, UserDialogClickListener,
    // UserListSuccessListener, ActionSuccessListener and FailureListener
    public static void onDeleteAllClick(AdminUserListActivity activity, View view) {
        activity.showDeleteAllConfirmation();
    }

    public static void showFinalDeleteWarning(AdminUserListActivity activity, DialogInterface dialog, int which) {
        activity.showFinalDeleteWarning();
    }

    public static void confirmDeleteAll(AdminUserListActivity activity, DialogInterface dialog, int which) {
        activity.removeAllUsers();
    }

    /**
     * The list index which is passed on as the option index for runUserOption; the dialog argument
     * is not used.
     */
    public static void onOptionSelected(AdminUserListActivity activity, User user, DialogInterface dialog, int which) {
        activity.runUserOption(user, which);
    }

    public static void onDeleteConfirmed(AdminUserListActivity activity, User user, DialogInterface dialog, int which) {
        activity.removeUser(user);
    }

    public static void onUserApproved(AdminUserListActivity activity, Void result) {
        activity.showApprovedToast();
    }

    public static void onUserDeactivated(AdminUserListActivity activity, Void result) {
        activity.showDeactivatedToast();
    }

    public static void onUserDeleted(AdminUserListActivity activity, Void result) {
        activity.showUserDeletedToast();
    }

    public static void onDeleteFailed(AdminUserListActivity activity, Exception e) {
        activity.showDeleteFailed(e);
    }

    public static void onAllUsersDeleted(AdminUserListActivity activity, Void result) {
        activity.clearAfterDeleteAll();
    }

    public static void onTrialGranted(AdminUserListActivity activity, Void result) {
        activity.showTrialGranted();
    }

    /**
     * The user is passed along only so the toast can name them.
     */
    public static void onDeviceLimitsReset(AdminUserListActivity activity, User user, Void result) {
        activity.showDeviceLimitsReset(user);
    }

    public static void onDateExtended(AdminUserListActivity activity, Void result) {
        activity.showDateExtended();
    }

    private void loadUsers() {
        // A null extra, or any value other than Trial, Approved, Expired or Online, lets every
        // user through.
        String filter = getIntent().getStringExtra("filter");

        // This listener fires on every change under "users", so fullUserList and the groups are
        // rebuilt from scratch each time. A listener from an earlier call is removed first.
        if (usersListener != null) mDatabase.removeEventListener(usersListener);
        usersListener = mDatabase.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // Cleared and refilled on each snapshot, so deleted users also drop out of the
                // search source.
                fullUserList.clear();
                // Keys are yyyy-MM-dd strings, whose text order equals date order, so the reversed
                // TreeMap puts the latest day first.
                Map<String, List<User>> grouped = new TreeMap<>(Collections.reverseOrder());

                for (DataSnapshot ds : snapshot.getChildren()) {
                    // Children that map to null are skipped entirely.
                    User user = ds.getValue(User.class);
                    if (user != null) {
                        // The "Not Active" placeholder that toggleApproval writes on deactivation
                        // is never checked for expiry.
                        if (user.expiryDate != null && !"Not Active".equals(user.expiryDate)) {
                            try {
                                // The user side's rule: the expiry day itself still counts.
                                if (SubscriptionPlanActivity.isExpired(user.expiryDate) && !"Expired".equals(user.status)) {
                                    // The local copy is updated too, so the filter and grouping in
                                    // this pass already see the new status. The database write
                                    // triggers another onDataChange, which finds the status
                                    // already Expired and writes nothing more.
                                    user.status = "Expired";
                                    mDatabase.child(user.uid).child("status").setValue("Expired");
                                }
                            } catch (Exception ignored) {}
                        }

                        // The filter runs after the expiry update, so an "Expired" filter already
                        // includes users who expired in this pass.
                        boolean matches = true;
                        if (filter != null) {
                            if ("Trial".equals(filter) && !"Trial".equals(user.status)) matches = false;
                            else if ("Approved".equals(filter) && !"Approved".equals(user.status)) matches = false;
                            else if ("Expired".equals(filter) && !"Expired".equals(user.status)) matches = false;
                            else if ("Online".equals(filter) && !user.isOnline) matches = false;
                        }

                        if (matches) {
                            fullUserList.add(user);
                            // createdAt is read as epoch milliseconds and turned into the local
                            // calendar day, which serves as both the group and the sort key.
                            String date = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(user.createdAt));
                            if (!grouped.containsKey(date)) {
                                grouped.put(date, new ArrayList<>());
                            }
                            grouped.get(date).add(user);
                        }
                    }
                }
                // An active search is applied again to the new list.
                String query = ((EditText) findViewById(R.id.etUserSearch)).getText().toString();
                // With a search typed, filterUsers regroups from the fresh fullUserList instead,
                // so the screen keeps showing only matches.
                if (query.isEmpty()) updateGroupedUI(grouped);
                else filterUsers(query);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {}
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops snapshot callbacks once the activity is gone; onCreate always calls loadUsers, so
        // the listener is set by now.
        mDatabase.removeEventListener(usersListener);
    }

    private void filterUsers(String query) {
        // Clearing the search rebuilds the unsearched grouping by registering the listener again,
        // which delivers the current data at once.
        if (query.isEmpty()) {
            loadUsers();
            return;
        }

        Map<String, List<User>> grouped = new TreeMap<>(Collections.reverseOrder());
        // Only the query is trimmed. A query of spaces becomes empty here, and contains("") then
        // matches every user with a non-null name.
        String lowerQuery = query.toLowerCase().trim();

        for (User user : fullUserList) {
            // Users without a name never match a search.
            if (user.name != null && user.name.toLowerCase().contains(lowerQuery)) {
                String date = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(user.createdAt));
                if (!grouped.containsKey(date)) {
                    grouped.put(date, new ArrayList<>());
                }
                grouped.get(date).add(user);
            }
        }
        updateGroupedUI(grouped);
    }

    private void updateGroupedUI(Map<String, List<User>> grouped) {
        // Entries arrive latest day first, and groupedList keeps that order.
        groupedList.clear();
        SimpleDateFormat displayFormat = new SimpleDateFormat("dd MMMM, yyyy", Locale.getDefault());
        
        for (Map.Entry<String, List<User>> entry : grouped.entrySet()) {
            try {
                SimpleDateFormat parseFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                // Each yyyy-MM-dd key is parsed back and shown in the longer "dd MMMM, yyyy" form;
                // if parsing fails, the raw key becomes the header.
                Date date = parseFormat.parse(entry.getKey());
                groupedList.add(new UserGroup(displayFormat.format(date), entry.getValue()));
            } catch (Exception e) {
                groupedList.add(new UserGroup(entry.getKey(), entry.getValue()));
            }
        }
        groupAdapter.notifyDataSetChanged();
    }

    private void showDeleteAllConfirmation() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle("DELETE ALL USERS?");
        builder.setMessage("This will permanently delete ALL registered players. This action cannot be undone!");
        // Deleting everyone takes two confirmations; this first one only opens
        // showFinalDeleteWarning.
        builder.setPositiveButton("YES, DELETE ALL", (d, w) -> showFinalDeleteWarning());
        builder.setNegativeButton("NO, KEEP THEM", null);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.show();
    }

    private void showFinalDeleteWarning() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle("FINAL WARNING");
        builder.setMessage("Are you absolutely sure? This will clear your entire user database.");
        builder.setPositiveButton("CONFIRM DELETE", (d, w) -> removeAllUsers());
        builder.setNegativeButton("CANCEL", null);
        builder.show();
    }

    private void showUserOptionsDialog(User user) {
        // The array order must match the cases in runUserOption, which picks the action by index.
        String[] options = {"Toggle Approval", "Grant 3 Days Trial", "Edit Expiry Date", "Reset Device Limits", "Delete User"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle("Manage: " + user.name);
        builder.setItems(options, new UserDialogClickListener(this, user, 1));
        builder.show();
    }

    private void runUserOption(User user, int which) {
        // Indexes 0 to 4 follow the options array in showUserOptionsDialog; any other value does
        // nothing.
        switch (which) {
            case 0: toggleApproval(user); break;
            case 1: grantTrial(user); break;
            case 2: showDatePickerDialog(user); break;
            case 3: resetDeviceLimits(user); break;
            case 4: showDeleteConfirmation(user); break;
        }
    }

    private void toggleApproval(User user) {
        if (user == null || user.uid == null) return;
        // Only an Approved user is switched to Pending; any other status, including Trial, Expired
        // or none, becomes Approved.
        String newStatus = "Approved".equals(user.status) ? "Pending" : "Approved";
        
        if ("Approved".equals(newStatus)) {
            Calendar cal = Calendar.getInstance();
            // Calendar clamps the day, so approving on the 31st of a month gives the last day of a
            // shorter next month.
            cal.add(Calendar.MONTH, 1); // 1 month by default on approval
            String expiry = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(cal.getTime());
            
            Map<String, Object> updates = new HashMap<>();
            updates.put("status", "Approved");
            updates.put("expiryDate", expiry);
            updates.put("subscriptionType", "Monthly");
            
            // A single updateChildren call writes all three fields together, and the toast shows
            // only on success.
            mDatabase.child(user.uid).updateChildren(updates)
                .addOnSuccessListener(aV -> showApprovedToast());
        } else {
            Map<String, Object> updates = new HashMap<>();
            updates.put("status", "Pending");
            updates.put("expiryDate", "Not Active"); // Deactivate by setting expiry to placeholder
            
            mDatabase.child(user.uid).updateChildren(updates)
                .addOnSuccessListener(aV -> showDeactivatedToast());
        }
    }

    private void grantTrial(User user) {
        Calendar cal = Calendar.getInstance();
        // The DAY_OF_YEAR addition rolls into the next month or year, so three days after the 30th
        // of a 30-day month is the 3rd.
        cal.add(Calendar.DAY_OF_YEAR, 3);
        String expiry = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(cal.getTime());
        
        // These are three separate writes, and only the expiryDate write reports success through
        // the toast.
        mDatabase.child(user.uid).child("status").setValue("Trial");
        mDatabase.child(user.uid).child("subscriptionType").setValue("Free");
        mDatabase.child(user.uid).child("expiryDate").setValue(expiry).addOnSuccessListener(aV -> showTrialGranted());
    }

    private void resetDeviceLimits(User user) {
        // Deleting the deviceIds node empties this user's stored device list.
        mDatabase.child(user.uid).child("deviceIds").removeValue().addOnSuccessListener(aV -> {
            showDeviceLimitsReset(user);
        });
    }

    private void showDatePickerDialog(User user) {
        Calendar c = Calendar.getInstance();
        // The picker opens on today's date.
        new DatePickerDialog(this, (view, year, month, day) -> {
            Calendar selected = Calendar.getInstance();
            // DatePickerDialog and Calendar.set both count months from 0, so the picked month
            // passes through unchanged.
            selected.set(year, month, day);
            String date = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(selected.getTime());
            Map<String, Object> map = new HashMap<>();
            map.put("expiryDate", date);
            // Any picked day, past or future, also sets the status to Approved.
            map.put("status", "Approved");
            mDatabase.child(user.uid).updateChildren(map).addOnSuccessListener(aV -> showDateExtended());
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
    }

    private void showDeleteConfirmation(User user) {
        // Checks here that user and uid are present before removeUser calls child(user.uid).
        if (user == null || user.uid == null) {
            Toast.makeText(this, "Error: Invalid user data", Toast.LENGTH_SHORT).show();
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle("Delete User");
        builder.setMessage("Are you sure you want to delete account: " + user.name + "?");
        builder.setPositiveButton("Delete", (d, w) -> removeUser(user));
        builder.setNegativeButton("Cancel", null);
        builder.show();
    }

    private void removeUser(User user) {
        // The try catches only errors raised while the delete is started; failures reported by the
        // database go to the FailureListener.
        try {
            mDatabase.child(user.uid).removeValue()
                .addOnSuccessListener(aV -> showUserDeletedToast())
                .addOnFailureListener(new FailureListener(this, 2));
        } catch (Exception e) {
            Toast.makeText(this, "Error during deletion: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private void removeAllUsers() {
        // Removes the whole "users" node in one call.
        mDatabase.removeValue().addOnSuccessListener(new UserListSuccessListener(this, 4));
    }

    private void clearAfterDeleteAll() {
        showAllUsersDeleted();
        // Empties the shown groups right away; the live listener then also receives the now-empty
        // snapshot.
        groupedList.clear();
        groupAdapter.notifyDataSetChanged();
    }

    private void showDeleteFailed(Exception e) {
        Toast.makeText(this, "Failed to delete: " + e.getMessage(), Toast.LENGTH_SHORT).show();
    }

    private void showApprovedToast() { Toast.makeText(this, "User Approved!", Toast.LENGTH_SHORT).show(); }
    private void showDeactivatedToast() { Toast.makeText(this, "User Deactivated!", Toast.LENGTH_SHORT).show(); }
    private void showUserDeletedToast() { Toast.makeText(this, "User Deleted Successfully!", Toast.LENGTH_SHORT).show(); }
    private void showAllUsersDeleted() { Toast.makeText(this, "All users deleted successfully!", Toast.LENGTH_LONG).show(); }
    private void showTrialGranted() { Toast.makeText(this, "3 Days Trial Granted!", Toast.LENGTH_SHORT).show(); }
    private void showDeviceLimitsReset(User user) { Toast.makeText(this, "Device limits reset for " + user.name, Toast.LENGTH_SHORT).show(); }
    private void showDateExtended() { Toast.makeText(this, "Date Extended & User Activated!", Toast.LENGTH_SHORT).show(); }
}
