package com.prisario.livetv;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the subscriptions of the approved users: name, type and expiry. Expiry is edited on the
 * user list, which the edit button opens filtered to approved users.
 */
public class AdminSubscriptionsActivity extends AppCompatActivity {

    private SubAdapter adapter;
    private final List<User> subscriberList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_subscriptions);

        RecyclerView rvSubs = findViewById(R.id.rvSubscriptions);
        rvSubs.setLayoutManager(new LinearLayoutManager(this));
        adapter = new SubAdapter();
        rvSubs.setAdapter(adapter);

        FirebaseDatabase.getInstance().getReference("users").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                subscriberList.clear();
                for (DataSnapshot ds : snapshot.getChildren()) {
                    User user = ds.getValue(User.class);
                    if (user != null && "Approved".equals(user.status)) subscriberList.add(user);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {}
        });
    }

    public class SubAdapter extends RecyclerView.Adapter<SubAdapter.SubHolder> {

        // Entry point used by MultiClickListener (0)
        public static void invokeEditClick(SubAdapter adapter, View v) {
            adapter.openApprovedUsers(v);
        }

        private void openApprovedUsers(View v) {
            Intent intent = new Intent(AdminSubscriptionsActivity.this, AdminUserListActivity.class);
            intent.putExtra("filter", "Approved");
            startActivity(intent);
        }

        @NonNull
        @Override
        public SubHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new SubHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_subscription, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull SubHolder h, int position) {
            User user = subscriberList.get(position);
            h.tvName.setText(user.name);
            h.tvType.setText(user.subscriptionType);
            h.tvExpiry.setText("Expires: " + user.expiryDate);
            h.btnEdit.setOnClickListener(new MultiClickListener(this, 0));
        }

        @Override
        public int getItemCount() {
            return subscriberList.size();
        }

        class SubHolder extends RecyclerView.ViewHolder {
            final TextView tvName, tvType, tvExpiry;
            final View btnEdit;

            SubHolder(View v) {
                super(v);
                tvName = v.findViewById(R.id.tvSubName);
                tvType = v.findViewById(R.id.tvSubType);
                tvExpiry = v.findViewById(R.id.tvSubExpiry);
                btnEdit = v.findViewById(R.id.btnEditSub);
            }
        }
    }
}
