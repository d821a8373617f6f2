/*
 * Admin screen that creates licence keys in the realtime database and shows every stored key live.
 * onCreate wires the generate button through MultiClickListener and attaches a value listener to
 * license_keys. Each change from that listener rebuilds the shared keyList, which LicenseAdapter
 * reads for its count and its rows. generateKey checks the month count, makes a key with newKey
 * and writes the new record, and the listener then brings that record into the list. Each row's
 * copy button goes through AdapterClickListener to copyToClipboard.
 */
package com.prisario.livetv;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Generates licence keys under license_keys/<key> and lists every key with its status and user.
 * A key is redeemed on SubscriptionPlanActivity or LicenseActivationActivity while its status is
 * "active"; redeeming marks it "used" and records the user's uid in usedBy.
 */
public class AdminLicenseActivity extends AppCompatActivity {

    // No 0/O or 1/I, so a key read off a screen is typed back without mix-ups. None of these is a
    // database path character, so every key is accepted by the redeem screens.
    private static final String KEY_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
    /**
     * A single SecureRandom shared by every key, so a key cannot be worked out from keys made
     * earlier.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    private DatabaseReference mDatabase;
    private EditText etDurationMonths;
    private LicenseAdapter adapter;
    /**
     * Shared with LicenseAdapter: the listener replaces its contents and the adapter reads them by
     * position. Firebase delivers these callbacks on the main thread, the same thread as binding.
     */
    private final List<DataSnapshot> keyList = new ArrayList<>();

    // Entry point used by MultiClickListener (3)
    public static void onGenerateKeyClick(AdminLicenseActivity activity, View v) {
        activity.generateKey(v);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_license);

        mDatabase = FirebaseDatabase.getInstance().getReference("license_keys");
        etDurationMonths = findViewById(R.id.etDurationMonths);
        findViewById(R.id.btnGenerateKey).setOnClickListener(new MultiClickListener(this, 3));

        RecyclerView rvKeys = findViewById(R.id.rvLicenseKeys);
        rvKeys.setLayoutManager(new LinearLayoutManager(this));
        adapter = new LicenseAdapter();
        rvKeys.setAdapter(adapter);

        // Stays attached, so generated and redeemed keys show up at once. Newest first.
        mDatabase.orderByChild("createdAt").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // Cleared first because each event delivers the whole node, not just the children
                // that changed.
                keyList.clear();
                // orderByChild yields ascending createdAt, and inserting each child at index 0
                // reverses that order: a key with createdAt 200 ends above one with 100.
                for (DataSnapshot ds : snapshot.getChildren()) keyList.add(0, ds);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                Toast.makeText(AdminLicenseActivity.this, "Error: " + error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void generateKey(View v) {
        int months;
        try {
            // An empty field, non-digit text or a number outside int range all throw
            // NumberFormatException and fall back to 0. Those inputs then get the same error as 0
            // or a negative count.
            months = Integer.parseInt(etDurationMonths.getText().toString().trim());
        } catch (NumberFormatException e) {
            months = 0;
        }
        if (months <= 0) {
            etDurationMonths.setError("Enter the duration in months");
            return;
        }

        // Four groups from 32 characters give 16 random characters, which is 80 bits, and 19
        // characters in all with the dashes.
        String key = newKey(4);
        Map<String, Object> data = new HashMap<>();
        data.put("status", "active");
        data.put("durationMonths", months);
        data.put("createdAt", System.currentTimeMillis());
        // The key itself is the node name, with status, durationMonths and createdAt as its
        // children. createdAt is also the field the list is ordered by.
        mDatabase.child(key).setValue(data);
        Toast.makeText(this, "Key Generated: " + key, Toast.LENGTH_LONG).show();
    }

    /**
     * A random key of the given number of four-character groups joined by dashes, e.g.
     * "K7QM-2XPA-9RTB-WE4H".
     */
    static String newKey(int groups) {
        // Each character is an independent uniform draw from KEY_CHARS. A groups value of 0 or
        // less returns an empty string.
        StringBuilder sb = new StringBuilder();
        for (int g = 0; g < groups; g++) {
            if (g > 0) sb.append('-');
            for (int i = 0; i < 4; i++) sb.append(KEY_CHARS.charAt(RANDOM.nextInt(KEY_CHARS.length())));
        }
        return sb.toString();
    }

    static void copyToClipboard(Context context, String key) {
        // Uses the given context's clipboard service, and the toast echoes the exact text that was
        // copied.
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("License Key", key));
        Toast.makeText(context, "Copied: " + key, Toast.LENGTH_SHORT).show();
    }

    /**
     * One license_keys row: key, duration (days or months), status and the uid that used it.
     */
    static class KeyHolder extends RecyclerView.ViewHolder {
        final TextView tvKey, tvDuration, tvStatus, tvUsedBy;
        final View btnCopy;

        KeyHolder(View v) {
            super(v);
            tvKey = v.findViewById(R.id.tvLicenseKey);
            tvDuration = v.findViewById(R.id.tvKeyDuration);
            tvStatus = v.findViewById(R.id.tvKeyStatus);
            tvUsedBy = v.findViewById(R.id.tvKeyUsedBy);
            btnCopy = v.findViewById(R.id.btnCopyKey);
        }

        static KeyHolder create(ViewGroup parent) {
            return new KeyHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_license_key, parent, false));
        }

        void bind(DataSnapshot key) {
            tvKey.setText(key.getKey());
            // durationDays is checked first, so a record holding both fields shows days. Keys made
            // on this screen only carry durationMonths.
            if (key.hasChild("durationDays")) {
                tvDuration.setText(key.child("durationDays").getValue(Integer.class) + " Days");
            } else if (key.hasChild("durationMonths")) {
                tvDuration.setText(key.child("durationMonths").getValue(Integer.class) + " Month(s)");
            } else {
                tvDuration.setText("-");
            }
            String status = key.child("status").getValue(String.class);
            tvStatus.setText(status != null ? status : "-");
            // Only the exact lower-case "active" shows green. "used", any other value and a
            // missing status all show grey.
            tvStatus.setTextColor("active".equals(status) ? Color.parseColor("#4CAF50") : Color.parseColor("#B0B0B0"));
            String usedBy = key.child("usedBy").getValue(String.class);
            tvUsedBy.setText(usedBy != null ? "Used by: " + usedBy : "Not used");
        }
    }

    public class LicenseAdapter extends RecyclerView.Adapter<KeyHolder> {

        // Entry point used by AdapterClickListener (0)
        public static void onCopyKeyClick(LicenseAdapter adapter, String key, View v) {
            adapter.copyKey(key, v);
        }

        private void copyKey(String key, View v) {
            copyToClipboard(AdminLicenseActivity.this, key);
        }

        @NonNull
        @Override
        public KeyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return KeyHolder.create(parent);
        }

        @Override
        public void onBindViewHolder(@NonNull KeyHolder holder, int position) {
            DataSnapshot key = keyList.get(position);
            holder.bind(key);
            // Set on every bind because holders are reused for other rows. The key string is
            // captured at bind time, so the tap copies the key of the row currently shown.
            holder.btnCopy.setOnClickListener(new AdapterClickListener(this, key.getKey(), 0));
        }

        @Override
        public int getItemCount() {
            return keyList.size();
        }
    }
}
