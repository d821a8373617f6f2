package com.prisario.livetv;

import android.content.Context;
import android.content.ContextWrapper;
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
 * row buttons run the same actions of AdminUserListActivity directly.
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
        adapter.approve(user, view);
    }

    public static void invokeTrialClick(AdminUserAdapter adapter, User user, View view) {
        adapter.grantTrial(user, view);
    }

    public static void invokeEditExpiryClick(AdminUserAdapter adapter, User user, View view) {
        adapter.editExpiry(user, view);
    }

    public static void invokeDeleteClick(AdminUserAdapter adapter, User user, View view) {
        adapter.delete(user, view);
    }

    public static void invokeResetDevicesClick(AdminUserAdapter adapter, User user, View view) {
        adapter.resetDevices(user, view);
    }

    private void approve(User user, View view) {
        listActivity(view).toggleApproval(user);
    }

    private void grantTrial(User user, View view) {
        listActivity(view).grantTrial(user);
    }

    private void editExpiry(User user, View view) {
        listActivity(view).showDatePickerDialog(user);
    }

    private void delete(User user, View view) {
        listActivity(view).showDeleteConfirmation(user);
    }

    private void resetDevices(User user, View view) {
        listActivity(view).resetDeviceLimits(user);
    }

    /**
     * The screen that shows the row; a view's context may wrap it.
     */
    private static AdminUserListActivity listActivity(View view) {
        Context context = view.getContext();
        while (!(context instanceof AdminUserListActivity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return (AdminUserListActivity) context;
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
