package com.prisario.livetv;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Generates trial keys: license_keys entries with durationDays instead of durationMonths, which
 * LicenseActivationActivity redeems for that many days. Lists the trial keys with their status.
 */
public class AdminTrialLicenseActivity extends AppCompatActivity {

    // The same three days the user list grants as a trial.
    private static final int TRIAL_DAYS = 3;

    private DatabaseReference mDatabase;
    private TextView tvGeneratedKey;
    private TrialAdapter adapter;
    private final List<DataSnapshot> trialList = new ArrayList<>();

    // Entry points used by MultiClickListener (7) and ActionSuccessListener (1)
    public static void invokeGenerateKey(AdminTrialLicenseActivity activity, View v) {
        activity.generateTrialKey(v);
    }

    public static void invokeTrialKeyGenerated(AdminTrialLicenseActivity activity, String key, Void result) {
        activity.onTrialKeyGenerated(key);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_trial_license);

        mDatabase = FirebaseDatabase.getInstance().getReference("license_keys");
        tvGeneratedKey = findViewById(R.id.tvGeneratedTrialKey);
        findViewById(R.id.btnGenerateTrialKey).setOnClickListener(new MultiClickListener(this, 7));

        RecyclerView rvKeys = findViewById(R.id.rvTrialKeys);
        rvKeys.setLayoutManager(new LinearLayoutManager(this));
        adapter = new TrialAdapter();
        rvKeys.setAdapter(adapter);

        // Only keys measured in days are trial keys. Newest first.
        mDatabase.orderByChild("createdAt").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                trialList.clear();
                for (DataSnapshot ds : snapshot.getChildren()) {
                    if (ds.hasChild("durationDays")) trialList.add(0, ds);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                Toast.makeText(AdminTrialLicenseActivity.this, "Error: " + error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void generateTrialKey(View v) {
        String key = "TRIAL-" + AdminLicenseActivity.newKey(3);
        Map<String, Object> data = new HashMap<>();
        data.put("status", "active");
        data.put("durationDays", TRIAL_DAYS);
        data.put("createdAt", System.currentTimeMillis());
        mDatabase.child(key).setValue(data).addOnSuccessListener(new ActionSuccessListener(this, key, 1));
    }

    private void onTrialKeyGenerated(String key) {
        tvGeneratedKey.setText(key);
        AdminLicenseActivity.copyToClipboard(this, key);
    }

    public class TrialAdapter extends RecyclerView.Adapter<AdminLicenseActivity.KeyHolder> {

        // Entry point used by AdapterClickListener (1)
        public static void invokeCopyTrialKey(TrialAdapter adapter, String key, View v) {
            adapter.copyTrialKey(key, v);
        }

        private void copyTrialKey(String key, View v) {
            AdminLicenseActivity.copyToClipboard(AdminTrialLicenseActivity.this, key);
        }

        @NonNull
        @Override
        public AdminLicenseActivity.KeyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return AdminLicenseActivity.KeyHolder.create(parent);
        }

        @Override
        public void onBindViewHolder(@NonNull AdminLicenseActivity.KeyHolder holder, int position) {
            DataSnapshot key = trialList.get(position);
            holder.bind(key);
            holder.btnCopy.setOnClickListener(new AdapterClickListener(this, key.getKey(), 1));
        }

        @Override
        public int getItemCount() {
            return trialList.size();
        }
    }
}
