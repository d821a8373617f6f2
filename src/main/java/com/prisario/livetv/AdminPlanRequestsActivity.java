/*
 * Admin screen over the plan_requests node. A persistent listener keeps requestList filled newest
 * first, and RequestAdapter shows each request with approve and delete buttons. Approving writes
 * the user record first and marks the request approved only once that write succeeds. Deleting one
 * request and clearing all requests are each confirmed in a dialog first. Database results come
 * back through small listener classes that call the static entry points, which hand on to the
 * private methods here.
 */
package com.prisario.livetv;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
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
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Lists the plan requests that SubscriptionPlanActivity writes to plan_requests/<uid>. Approving
 * one activates the user for the requested months; the waiting user's screen follows the user
 * record and moves on by itself.
 */
public class AdminPlanRequestsActivity extends AppCompatActivity {

    private DatabaseReference mDatabase;
    private RequestAdapter adapter;
    /**
     * Shared with RequestAdapter: it is replaced in full on each listener event and read by
     * position when rows are bound.
     */
    private final List<DataSnapshot> requestList = new ArrayList<>();

    // Entry points used by MultiClickListener (6), DialogClickDispatcher (2),
    // PlanSubmitSuccessListener (0), FailureListener (1) and PlanRequestSuccessListener (0, 1)
    public static void onClearAllClick(AdminPlanRequestsActivity activity, View v) {
        activity.confirmClearAll(v);
    }

    public static void onClearConfirmed(AdminPlanRequestsActivity activity, DialogInterface dialog, int which) {
        activity.clearAllRequests();
    }

    public static void onApproveSuccess(AdminPlanRequestsActivity activity, String requestKey, String userName, String planName, Void result) {
        activity.markApproved(requestKey, userName, planName);
    }

    public static void onApproveFailure(AdminPlanRequestsActivity activity, Exception e) {
        activity.showApproveFailed(e);
    }

    public static void onDeleteSuccess(AdminPlanRequestsActivity activity, Void result) {
        activity.showDeleted();
    }

    public static void onClearAllSuccess(AdminPlanRequestsActivity activity, Void result) {
        activity.showAllCleared();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_plan_requests);

        // The root reference, since this screen writes both plan_requests and users.
        mDatabase = FirebaseDatabase.getInstance().getReference();

        RecyclerView rvRequests = findViewById(R.id.rvPlanRequests);
        rvRequests.setLayoutManager(new LinearLayoutManager(this));
        adapter = new RequestAdapter();
        rvRequests.setAdapter(adapter);

        findViewById(R.id.btnClearAllRequests).setOnClickListener(new MultiClickListener(this, 6));

        // Stays attached, so new requests and status changes show at once. Newest first.
        mDatabase.child("plan_requests").orderByChild("timestamp").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                requestList.clear();
                // Ascending timestamp order is reversed by inserting at index 0. Firebase orders
                // children without a timestamp first, so those requests end up last here.
                for (DataSnapshot ds : snapshot.getChildren()) requestList.add(0, ds);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                Toast.makeText(AdminPlanRequestsActivity.this, "Error: " + error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Activates the requesting user from today for the requested months, as a redeemed key does,
     * with the plan name as subscription type.
     */
    private void approveRequest(DataSnapshot request) {
        String userId = request.child("userId").getValue(String.class);
        String userName = request.child("userName").getValue(String.class);
        String planName = request.child("planName").getValue(String.class);
        // Unboxed to int, so the request must carry a months value.
        int months = request.child("months").getValue(Integer.class);

        Calendar cal = Calendar.getInstance();
        // Counted from today, not from any expiry the user already has. Calendar keeps the day of
        // month where it can and clamps it otherwise, so the 31st plus one month, landing in a
        // 30-day month, gives the 30th.
        cal.add(Calendar.MONTH, months);
        String expiry = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(cal.getTime());

        Map<String, Object> updates = new HashMap<>();
        updates.put("status", "Approved");
        updates.put("expiryDate", expiry);
        updates.put("subscriptionType", planName);

        // updateChildren changes only the three listed fields and leaves the rest of the user
        // record as it is. The request is marked only after this write succeeds, so a failed
        // approval leaves the request pending and its Approve button enabled.
        mDatabase.child("users").child(userId).updateChildren(updates)
                .addOnSuccessListener(new PlanSubmitSuccessListener(this, request.getKey(), userName, planName, 0))
                .addOnFailureListener(new FailureListener(this, 1));
    }

    private void markApproved(String requestKey, String userName, String planName) {
        // Written as lower-case "approved", which is what the row colour and the button check
        // compare against, while the user record holds "Approved". The next listener event then
        // rebinds this row with Approve disabled.
        mDatabase.child("plan_requests").child(requestKey).child("status").setValue("approved");
        Toast.makeText(this, "Approved " + userName + " for " + planName, Toast.LENGTH_SHORT).show();
    }

    private void showApproveFailed(Exception e) {
        Toast.makeText(this, "Approval failed: " + e.getMessage(), Toast.LENGTH_SHORT).show();
    }

    private void confirmClearAll(View v) {
        // Cancel has no listener, so it only closes the dialog.
        new AlertDialog.Builder(this)
                .setTitle("Clear All Requests")
                .setMessage("Delete every plan request?")
                .setPositiveButton("Clear All", new DialogClickDispatcher(this, 2))
                .setNegativeButton("Cancel", null)
                .show();
    }

    private void clearAllRequests() {
        // Removes the whole node. The live listener then receives an empty snapshot and empties
        // the list.
        mDatabase.child("plan_requests").removeValue().addOnSuccessListener(new PlanRequestSuccessListener(this, 1));
    }

    private void showDeleted() {
        Toast.makeText(this, "Request deleted", Toast.LENGTH_SHORT).show();
    }

    private void showAllCleared() {
        Toast.makeText(this, "All requests cleared", Toast.LENGTH_SHORT).show();
    }

    public class RequestAdapter extends RecyclerView.Adapter<RequestAdapter.RequestHolder> {

        // Entry point used by ConfirmDialogClickListener (0)
        public static void onDeleteConfirmed(RequestAdapter adapter, String requestKey, DialogInterface dialog, int which) {
            adapter.deleteRequest(requestKey);
        }

        private void confirmDelete(String requestKey, String userName) {
            new AlertDialog.Builder(AdminPlanRequestsActivity.this)
                    .setTitle("Delete Request")
                    .setMessage("Delete the request of " + userName + "?")
                    .setPositiveButton("Delete", new ConfirmDialogClickListener(this, requestKey, 0))
                    .setNegativeButton("Cancel", null)
                    .show();
        }

        private void deleteRequest(String requestKey) {
            // The live listener drops the removed row by itself, and this success listener only
            // shows the toast.
            mDatabase.child("plan_requests").child(requestKey).removeValue()
                    .addOnSuccessListener(new PlanRequestSuccessListener(AdminPlanRequestsActivity.this, 0));
        }

        @NonNull
        @Override
        public RequestHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new RequestHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_plan_request, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RequestHolder h, int position) {
            // request is captured by the lambdas below, so the buttons act on the snapshot this
            // row was bound with, even if the list is replaced before the tap.
            DataSnapshot request = requestList.get(position);
            String userName = request.child("userName").getValue(String.class);
            String status = request.child("status").getValue(String.class);
            Integer months = request.child("months").getValue(Integer.class);
            Long timestamp = request.child("timestamp").getValue(Long.class);

            h.tvUserName.setText(userName);
            h.tvPlan.setText(request.child("planName").getValue(String.class));
            h.tvMonths.setText(months + " Month(s)");
            h.tvStatus.setText(status);
            // Approved rows show green, and every other status, including a missing one, shows
            // amber.
            h.tvStatus.setTextColor("approved".equals(status) ? Color.parseColor("#4CAF50") : Color.parseColor("#FFB300"));
            // A missing timestamp gives an empty line instead of a formatted time.
            h.tvTime.setText(timestamp != null
                    ? new SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.getDefault()).format(new Date(timestamp)) : "");

            // Disabled once approved, so a request cannot be approved a second time from this
            // screen.
            h.btnApprove.setEnabled(!"approved".equals(status));
            h.btnApprove.setOnClickListener(v -> approveRequest(request));
            h.btnDelete.setOnClickListener(v -> confirmDelete(request.getKey(), userName));
        }

        @Override
        public int getItemCount() {
            return requestList.size();
        }

        class RequestHolder extends RecyclerView.ViewHolder {
            final TextView tvUserName, tvPlan, tvMonths, tvStatus, tvTime;
            final Button btnApprove, btnDelete;

            RequestHolder(View v) {
                super(v);
                tvUserName = v.findViewById(R.id.tvRequestUserName);
                tvPlan = v.findViewById(R.id.tvRequestPlan);
                tvMonths = v.findViewById(R.id.tvRequestMonths);
                tvStatus = v.findViewById(R.id.tvRequestStatus);
                tvTime = v.findViewById(R.id.tvRequestTime);
                btnApprove = v.findViewById(R.id.btnApproveRequest);
                btnDelete = v.findViewById(R.id.btnDeleteRequest);
            }
        }
    }
}
