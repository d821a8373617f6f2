/*
 * Sends a subscription activation request for the activity's signed-in user and opens payment on
 * success. onDataChange takes the user name from the snapshot, writes a request under
 * plan_requests keyed by the owner's uid, and registers this same object for the write's outcome.
 * On success it opens PaymentActivity with the plan name and a price. On a failed write or a
 * cancelled read it puts the owner's button back to its send state. All state is read from the
 * owner activity.
 */
package com.prisario.livetv;

import android.content.Intent;
import android.widget.Toast;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;

class PlanRequestSender implements ValueEventListener, OnSuccessListener<Void>, OnFailureListener {

    final SubscriptionPlanActivity owner;

    public PlanRequestSender(SubscriptionPlanActivity activity) {
        owner = activity;
    }

    /**
     * These static entry points only forward to the matching private handler.
     */
    public static void onSendFailed(PlanRequestSender listener, Exception exception) {
        listener.handleSendFailed(exception);
    }

    public static void onSendSucceeded(PlanRequestSender listener, Void result) {
        listener.handleSendSucceeded(result);
    }

    public void onSuccess(Void result) {
        handleSendSucceeded(result);
    }

    public void onFailure(Exception exception) {
        handleSendFailed(exception);
    }

    /**
     * A cancelled read sends nothing, so the button is made tappable again for another try.
     */
    public void onCancelled(DatabaseError error) {
        owner.btnContinue.setEnabled(true);
        owner.btnContinue.setText("Send Activation Request");
    }

    public void onDataChange(DataSnapshot snapshot) {
        // A missing or null value falls back to a fixed guest name.
        String userName = snapshot.getValue(String.class);
        if (null == userName)
        {
            userName = "Guest User";
        }
        int months;
        // "2" is tested before "6", so a plan name holding both digits counts as 2 months; names
        // with neither count as 1.
        if (owner.selectedPlan.contains("2"))
        {
            months = 2;
        } else
        if (owner.selectedPlan.contains("6"))
        {
            months = 6;
        } else
        {
            months = 1;
        }
        HashMap<String, Object> request = new HashMap<>();
        request.put("userId", owner.uid);
        request.put("userName", userName);
        request.put("planName", owner.selectedPlan);
        request.put("months", months);
        request.put("status", "pending");
        request.put("timestamp", System.currentTimeMillis());
        // The key is the uid alone, so a new request overwrites that user's earlier one.
        owner.mDatabase.child("plan_requests").child(owner.uid).setValue(request).addOnSuccessListener(this).addOnFailureListener(this);
    }

    private void handleSendSucceeded(Void result) {
        owner.btnContinue.setText("Request Pending...");
        // The price follows the same digit tests as months: "2" gives ৳200, "6" gives ৳500,
        // anything else keeps ৳100.
        String price = "৳100";
        if (owner.selectedPlan.contains("2"))
        {
            price = "৳200";
        } else
        if (owner.selectedPlan.contains("6"))
        {
            price = "৳500";
        }
        Intent intent = new Intent(owner, PaymentActivity.class);
        intent.putExtra("planName", owner.selectedPlan);
        intent.putExtra("planPrice", price);
        owner.startActivity(intent);
        Toast.makeText(owner, "Request sent! Please check payment instructions.", Toast.LENGTH_LONG).show();
    }

    private void handleSendFailed(Exception exception) {
        // Unlike success, failure restores the send state so the user can resend.
        owner.btnContinue.setEnabled(true);
        owner.btnContinue.setText("Send Activation Request");
        Toast.makeText(owner, "Failed to send request: " + exception.getMessage(), Toast.LENGTH_SHORT).show();
    }
}
