/*
 * Exports every user to the spreadsheet endpoint after a one-shot read of the users node.
 * onDataChange hands the snapshot to a new thread. exportUsers maps the children to User, sorts
 * them oldest first and sends them one by one through the activity's performSingleSync. It then
 * reports the number of successful posts back on the UI thread as a toast.
 */
package com.prisario.livetv;

import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

    class AdminDashboardActivity$1 implements com.google.firebase.database.ValueEventListener {
        final AdminDashboardActivity activity;
        public AdminDashboardActivity$1(AdminDashboardActivity activity) {
            this.activity = activity;
        }
        public void onDataChange(@androidx.annotation.NonNull com.google.firebase.database.DataSnapshot snapshot) {
            // The callback runs on the main thread, and the export makes a blocking HTTP request
            // for each user, so the snapshot is processed on a separate thread.
            new Thread(new ArgRunnableDispatcher(this, snapshot, 0)).start();
        }

        // Entry points used by UserComparator, ArgRunnableDispatcher and DashboardTaskRunnable
        public static int compareByCreatedAt(User u1, User u2) {
            // Sorts ascending by createdAt: 1000 comes before 2000, and a user with 0 comes before
            // every positive time.
            return Long.compare(u1.createdAt, u2.createdAt);
        }

        public static void syncAllUsersFromSnapshot(AdminDashboardActivity$1 listener, DataSnapshot snapshot) {
            listener.exportUsers(snapshot);
        }

        public static void showSyncComplete(AdminDashboardActivity$1 listener, int count) {
            listener.toastSyncComplete(count);
        }

        private void exportUsers(DataSnapshot snapshot) {
            List<User> userList = new ArrayList<>();
            for (DataSnapshot ds : snapshot.getChildren()) {
                User u = ds.getValue(User.class);
                if (u != null) userList.add(u);
            }
            Collections.sort(userList, new UserComparator());
            
            int successCount = 0;
            for (User u : userList) {
                if (activity.performSingleSync(u)) successCount++;
                // Pauses 300 ms after each user, so 100 users add at least 30 seconds to the
                // export.
                try { Thread.sleep(300); } catch (InterruptedException e) {}
            }
            // A Toast must be shown from the main thread, hence runOnUiThread; only posts that
            // returned true are counted.
            activity.runOnUiThread(new DashboardTaskRunnable(successCount, 0, this));
        }

        private void toastSyncComplete(int finalCount) {
            Toast.makeText(activity, "Sync Complete! Total " + finalCount + " users exported.", Toast.LENGTH_LONG).show();
        }

        public void onCancelled(@androidx.annotation.NonNull com.google.firebase.database.DatabaseError e) {}
    }
