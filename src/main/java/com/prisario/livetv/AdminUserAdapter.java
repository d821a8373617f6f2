package com.prisario.livetv;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * The users of one day group on the admin user list. A tap opens the user's options dialog; the
 * row buttons run that dialog's options directly.
 */
public class AdminUserAdapter extends RecyclerView.Adapter<AdminUserAdapter.UserHolder> {

    public interface OnUserClickListener {
        void onUserClick(User user);
    }

    private final List<User> users;
    private final OnUserClickListener listener;

    public AdminUserAdapter(List<User> users, OnUserClickListener listener) {
        this.users = users;
        this.listener = listener;
    }

    // Entry points used by UserActionClickListener (0 to 4)
    public static void invokeApproveClick(AdminUserAdapter adapter, User user, View view) {
        adapter.runOption(user, view, 0);
    }

    public static void invokeTrialClick(AdminUserAdapter adapter, User user, View view) {
        adapter.runOption(user, view, 1);
    }

    public static void invokeEditExpiryClick(AdminUserAdapter adapter, User user, View view) {
        adapter.runOption(user, view, 2);
    }

    public static void invokeDeleteClick(AdminUserAdapter adapter, User user, View view) {
        adapter.runOption(user, view, 4);
    }

    public static void invokeResetDevicesClick(AdminUserAdapter adapter, User user, View view) {
        adapter.runOption(user, view, 3);
    }

    /**
     * Runs the options dialog's choice at that index on the screen that shows the row.
     */
    private void runOption(User user, View view, int option) {
        AdminUserListActivity.onOptionSelected((AdminUserListActivity) view.getContext(), user, null, option);
    }

    @NonNull
    @Override
    public UserHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new UserHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_admin_user, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull UserHolder h, int position) {
        User user = users.get(position);
        h.tvName.setText(user.name);
        h.tvStatus.setText(user.status);
        h.tvStatus.setTextColor("Approved".equals(user.status) ? Color.parseColor("#4CAF50")
                : "Expired".equals(user.status) ? Color.parseColor("#F44336") : Color.parseColor("#FFB300"));
        h.tvExpiry.setText("Expiry: " + user.expiryDate);
        // The approval button toggles, as the dialog's "Toggle Approval" does.
        h.btnApprove.setText("Approved".equals(user.status) ? "Deactivate" : "Approve");

        h.itemView.setOnClickListener(v -> listener.onUserClick(user));
        h.btnApprove.setOnClickListener(new UserActionClickListener(this, user, 0));
        h.btnTrial.setOnClickListener(new UserActionClickListener(this, user, 1));
        h.btnExpiry.setOnClickListener(new UserActionClickListener(this, user, 2));
        h.btnDelete.setOnClickListener(new UserActionClickListener(this, user, 3));
        h.btnReset.setOnClickListener(new UserActionClickListener(this, user, 4));
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    static class UserHolder extends RecyclerView.ViewHolder {
        final TextView tvName, tvStatus, tvExpiry;
        final Button btnApprove, btnTrial, btnExpiry, btnDelete, btnReset;

        UserHolder(View v) {
            super(v);
            tvName = v.findViewById(R.id.tvAdminUserName);
            tvStatus = v.findViewById(R.id.tvAdminUserStatus);
            tvExpiry = v.findViewById(R.id.tvAdminUserExpiry);
            btnApprove = v.findViewById(R.id.btnUserApprove);
            btnTrial = v.findViewById(R.id.btnUserTrial);
            btnExpiry = v.findViewById(R.id.btnUserExpiry);
            btnDelete = v.findViewById(R.id.btnUserDelete);
            btnReset = v.findViewById(R.id.btnUserReset);
        }
    }
}
