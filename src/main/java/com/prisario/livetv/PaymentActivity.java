/*
 * Shows the plan name and price passed in by intent and offers three actions: opening a chat link
 * with a prefilled subscription request, closing the screen, or moving on to SignupActivity. The
 * public static methods only forward to the private click handlers, which onCreate also binds to
 * the buttons.
 */
package com.prisario.livetv;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class PaymentActivity extends AppCompatActivity {

    private TextView tvPlanName, tvPlanPrice;
    private Button btnWhatsApp, btnDone, btnLoginSignup;
    private View tvTvInstruction;

    // Entry points used by PaymentClickListener and ClickDispatcher
    public static void onWhatsAppClick(PaymentActivity activity, String pName, String pPrice, View view) {
        activity.onWhatsAppClick(pName, pPrice, view);
    }

    public static void onDoneClick(PaymentActivity activity, View view) {
        activity.onDoneClick(view);
    }

    public static void onSignupClick(PaymentActivity activity, View view) {
        activity.onSignupClick(view);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_info);

        tvPlanName = findViewById(R.id.tvPlanName);
        tvPlanPrice = findViewById(R.id.tvPlanPrice);
        btnWhatsApp = findViewById(R.id.btnWhatsApp);
        btnDone = findViewById(R.id.btnDone);
        btnLoginSignup = findViewById(R.id.btnLoginSignup);
        tvTvInstruction = findViewById(R.id.tvTvInstruction);

        String planName = getIntent().getStringExtra("planName");
        String planPrice = getIntent().getStringExtra("planPrice");

        // A missing extra leaves the layout's own text in place.
        if (planName != null) tvPlanName.setText(planName);
        if (planPrice != null) tvPlanPrice.setText(planPrice);

        // The lambda captures the values read at creation; a null extra appears as "null" in the
        // message through string concatenation.
        btnWhatsApp.setOnClickListener(v -> onWhatsAppClick(planName, planPrice, v));

        btnDone.setOnClickListener(v -> onDoneClick(v));
        
        btnLoginSignup.setOnClickListener(v -> onSignupClick(v));
    }

    private void onWhatsAppClick(String pName, String pPrice, View view) {
        String adminPhone = "15550000000";
        String message = "Hi Admin, I want to subscribe to the " + pName + " (" + pPrice + "). Please guide me with the payment.";
        // Uri.encode percent-encodes spaces and parentheses so the whole message travels as a
        // single query parameter.
        String url = "https://wa.me/" + adminPhone + "?text=" + Uri.encode(message);

        // If no app can handle the view intent, startActivity throws, and the toast is shown
        // instead.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(this, "WhatsApp not installed!", Toast.LENGTH_SHORT).show();
        }
    }

    private void onDoneClick(View view) {
        finish();
    }

    private void onSignupClick(View view) {
        Intent intent = new Intent(this, SignupActivity.class);
        // CLEAR_TOP removes activities above an existing SignupActivity in the task; finish then
        // closes this screen so back does not return to it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }
}
