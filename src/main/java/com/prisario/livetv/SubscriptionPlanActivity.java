/*
 * Lets a signed-in user unlock premium access, either by redeeming a license key against the
 * realtime database or by choosing a plan and then sending a request or a contact message.
 * onCreate sends the user to login when there is no user id. Otherwise it checks once for a
 * pending plan request, binds each button to a SubscriptionPlanClickListener and keeps a listener
 * on the user's record. The static on...Click methods pass those clicks into the private handlers.
 * A successful redemption and a live approval both open MainActivity and finish this activity
 * together with the ones below it in its affinity.
 */
package com.prisario.livetv;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import util.EditTextUtil;
import androidx.appcompat.app.AppCompatActivity;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class SubscriptionPlanActivity extends AppCompatActivity {

    DatabaseReference mDatabase;
    String uid;
    /**
     * Stays empty until a plan card is tapped. While it is empty, sendPlanRequest refuses to send
     * and handleContact uses generic wording instead of a plan name.
     */
    String selectedPlan = "";

    private EditText etKey;
    private Button btnRedeem, btnContact;
    Button btnContinue;
    private View plan1, plan2, plan6;

    /**
     * Expiry is today plus the given number of months in the device calendar, formatted
     * yyyy-MM-dd. For example, 6 months from the 31st of a month lands on the last day of a
     * shorter target month.
     */
    private void activateAccount(String key, int months) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.MONTH, months);
        String expiry = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(cal.getTime());

        // Records approval, expiry, type and key on the user, then marks the key "used" by this
        // uid. Because handleRedeem accepts only "active", the same key cannot be redeemed twice.
        mDatabase.child("users").child(uid).child("status").setValue("Approved");
        mDatabase.child("users").child(uid).child("expiryDate").setValue(expiry);
        mDatabase.child("users").child(uid).child("subscriptionType").setValue("Premium");
        mDatabase.child("users").child(uid).child("licenseKey").setValue(key);
        mDatabase.child("license_keys").child(key).child("status").setValue("used");
        mDatabase.child("license_keys").child(key).child("usedBy").setValue(uid);

        Toast.makeText(this, "Activation Successful!", Toast.LENGTH_LONG).show();
        startActivity(new Intent(this, MainActivity.class));
        // Finishing the affinity stack keeps back navigation from returning to the plan or login
        // screens.
        finishAffinity();
    }

    private void checkPendingRequest() {
        // Reads the request once. Only a status of exactly "pending" reopens PaymentActivity.
        mDatabase.child("plan_requests").child(uid).addListenerForSingleValueEvent(new ValueEventListener() {

            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    String status = snapshot.child("status").getValue(String.class);
                    if ("pending".equals(status)) {
                        String planName = snapshot.child("planName").getValue(String.class);
                        // The price defaults to the one-month amount. "2" is checked before "6",
                        // so "2 Months" gives 200, "6 Months" gives 500, and a null name keeps
                        // 100.
                        String price = "৳100";
                        if (planName != null) {
                            if (planName.contains("2")) price = "৳200";
                            else if (planName.contains("6")) price = "৳500";
                        }
                        Intent intent = new Intent(SubscriptionPlanActivity.this, PaymentActivity.class);
                        intent.putExtra("planName", planName);
                        intent.putExtra("planPrice", price);
                        startActivity(intent);
                    }
                }
            }

            // A failed read is ignored and the user stays on this screen.
            @Override
            public void onCancelled(@NonNull DatabaseError error) {
            }
        });
    }

    // Entry points used by SubscriptionPlanClickListener
    public static void onRedeemClick(SubscriptionPlanActivity activity, View view) {
        activity.handleRedeemClick(view);
    }

    public static void onBackClick(SubscriptionPlanActivity activity, View view) {
        activity.handleBack(view);
    }

    public static void onLogoutClick(SubscriptionPlanActivity activity, View view) {
        activity.handleLogout(view);
    }

    public static void onContactClick(SubscriptionPlanActivity activity, View view) {
        activity.handleContact(view);
    }

    public static void onContinueClick(SubscriptionPlanActivity activity, View view) {
        activity.handleContinue(view);
    }

    public static void onPlanClick(SubscriptionPlanActivity activity, View view) {
        activity.handlePlanClick(view);
    }

    private void handleBack(View v) {
        finish();
    }

    private void handleRedeemClick(View v) {
        handleRedeem();
    }

    private void handleRedeem() {
        // An empty key is rejected before any database access.
        String key = EditTextUtil.textOf(etKey);
        if (key.isEmpty()) {
            Toast.makeText(this, "Please enter your key", Toast.LENGTH_SHORT).show();
            return;
        }
        // Redeem stays disabled until showError turns it back on. On success the screen closes
        // instead.
        btnRedeem.setEnabled(false);
        mDatabase.child("license_keys").child(key).addListenerForSingleValueEvent(new ValueEventListener() {

            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    String status = snapshot.child("status").getValue(String.class);
                    // Any status other than "active", including the "used" written by
                    // activateAccount, is reported as already used.
                    if ("active".equals(status)) {
                        // Keys without a durationMonths child are refused here, before the value
                        // is unboxed to int.
                        if (!snapshot.hasChild("durationMonths")) { showError("Invalid key duration."); return; }
                        int months = snapshot.child("durationMonths").getValue(Integer.class);
                        activateAccount(key, months);
                    } else {
                        showError("Key already used or expired.");
                    }
                } else {
                    showError("Invalid Activation Key!");
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                showError("Database Error: " + error.getMessage());
            }
        });

    }

    private void handleContact(View v) {
        // The message names the selected plan if there is one. It is URL-encoded as UTF-8 and
        // opened with ACTION_VIEW. Any exception, such as no app able to open the link, shows the
        // not-installed toast.
        String planPart = selectedPlan.isEmpty() ? "a subscription plan" : selectedPlan;
        String message = EditTextUtil.concat("Hello Arif, I want to purchase ", planPart, " for Arif Live TV.");
        try {
            String url = "https://wa.me/10000000000?text=" + URLEncoder.encode(message, "UTF-8");
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
        } catch (Exception e) {
            Toast.makeText(this, "WhatsApp not installed!", Toast.LENGTH_SHORT).show();
        }
    }

    private void handleContinue(View v) {
        sendPlanRequest();
    }

    private void handleLogout(View v) {
        // Starting login in a new, cleared task means back cannot return to this signed-out
        // screen.
        FirebaseAuth.getInstance().signOut();
        Intent intent = new Intent(this, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    private void handlePlanClick(View v) {
        // All three cards are reset before the tapped one is highlighted, so only one card is ever
        // highlighted. A view id matching none of the three leaves selectedPlan unchanged.
        plan1.setBackgroundResource(R.drawable.plan_card_normal_border);
        plan2.setBackgroundResource(R.drawable.plan_card_normal_border);
        plan6.setBackgroundResource(R.drawable.plan_card_normal_border);
        v.setBackgroundResource(R.drawable.plan_card_neon_border);

        if (v.getId() == R.id.plan1) selectedPlan = "1 Month";
        else if (v.getId() == R.id.plan2) selectedPlan = "2 Months";
        else if (v.getId() == R.id.plan6) selectedPlan = "6 Months";

        Toast.makeText(this, "Selected: " + selectedPlan, Toast.LENGTH_SHORT).show();
    }

    private void listenForApproval() {
        if (uid == null) return;
        // Unlike the one-time reads elsewhere, this listener stays attached. An approval written
        // later, by activateAccount or from outside, therefore moves the user on while the screen
        // is open.
        mDatabase.child("users").child(uid).addValueEventListener(new ValueEventListener() {

            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    String status = snapshot.child("status").getValue(String.class);
                    String expiryDate = snapshot.child("expiryDate").getValue(String.class);
                    // An "Approved" status counts as active when the expiry is missing,
                    // unparseable or not yet past.
                    if ("Approved".equals(status) && !isExpired(expiryDate)) {
                        Toast.makeText(SubscriptionPlanActivity.this,
                                "Welcome Back! Your account is active.", Toast.LENGTH_LONG).show();
                        startActivity(new Intent(SubscriptionPlanActivity.this, MainActivity.class));
                        finishAffinity();
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
            }
        });
    }

    /**
     * Null, "Not Active", "Never" and any string that fails to parse all count as not expired. A
     * parsed date stays valid through 23:59:59 local time of that day. An expiry of day D returns
     * false all through D and true from the next day on.
     */
    static boolean isExpired(String expiryDateStr) {
        if (expiryDateStr == null || expiryDateStr.equals("Not Active") || expiryDateStr.equals("Never")) return false;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            Date expiryDate = sdf.parse(expiryDateStr);
            Calendar cal = Calendar.getInstance();
            cal.setTime(expiryDate);
            cal.set(Calendar.HOUR_OF_DAY, 23);
            cal.set(Calendar.MINUTE, 59);
            cal.set(Calendar.SECOND, 59);
            return new Date().after(cal.getTime());
        } catch (Exception e) {
            return false;
        }
    }

    private void sendPlanRequest() {
        if (selectedPlan.isEmpty()) {
            Toast.makeText(this, "Please select a plan first!", Toast.LENGTH_SHORT).show();
            return;
        }
        // Continue is disabled and relabelled before the name is read. The read result goes to
        // PlanRequestSender together with this activity.
        btnContinue.setEnabled(false);
        btnContinue.setText("Sending Request...");
        mDatabase.child("users").child(uid).child("name").addListenerForSingleValueEvent(new PlanRequestSender(this));

    }

    private void setupPlanSelection() {
        // A single listener built with 2 serves all three cards, so handlePlanClick tells the
        // cards apart by the clicked view's id.
        SubscriptionPlanClickListener v = new SubscriptionPlanClickListener(this, 2);
        plan1.setOnClickListener(v);
        plan2.setOnClickListener(v);
        plan6.setOnClickListener(v);
    }

    private void showError(String m) {
        // Turns Redeem back on, since handleRedeem disabled it before the key lookup.
        btnRedeem.setEnabled(true);
        Toast.makeText(this, m, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCreate(Bundle s) {
        super.onCreate(s);
        setContentView(R.layout.activity_subscription_plan);
        // The uid is checked before any view lookup or listener setup, so the database paths below
        // are never built with a null child.
        uid = FirebaseAuth.getInstance().getUid();
        mDatabase = FirebaseDatabase.getInstance().getReference();
        if (uid == null) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }
        // This runs before the views are bound; its result arrives asynchronously later.
        checkPendingRequest();
        etKey = findViewById(R.id.etKey);
        btnRedeem = findViewById(R.id.btnRedeem);
        btnContact = findViewById(R.id.btnContact);
        btnContinue = findViewById(R.id.btnContinue);
        plan1 = findViewById(R.id.plan1);
        plan2 = findViewById(R.id.plan2);
        plan6 = findViewById(R.id.plan6);
        View btnBack = findViewById(R.id.btnBack);
        // Each optional button gets its own listener with a distinct integer and is wired only
        // when the layout contains it.
        if (btnBack != null) btnBack.setOnClickListener(new SubscriptionPlanClickListener(this, 0));
        setupPlanSelection();
        listenForApproval();
        if (btnRedeem != null) btnRedeem.setOnClickListener(new SubscriptionPlanClickListener(this, 3));
        if (btnContact != null) btnContact.setOnClickListener(new SubscriptionPlanClickListener(this, 5));
        if (btnContinue != null) btnContinue.setOnClickListener(new SubscriptionPlanClickListener(this, 4));
        View btnLoginAnother = findViewById(R.id.btnLoginAnother);
        if (btnLoginAnother != null) btnLoginAnother.setOnClickListener(new SubscriptionPlanClickListener(this, 1));
    }


}
