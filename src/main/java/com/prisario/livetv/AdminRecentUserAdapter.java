package com.prisario.livetv;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Recently joined users: name and sign-up date. A tap hands the user to the listener.
 */
public class AdminRecentUserAdapter extends RecyclerView.Adapter<AdminRecentUserAdapter.RecentHolder> {

    private final List<User> users;
    private final AdminUserAdapter.OnUserClickListener listener;

    public AdminRecentUserAdapter(List<User> users, AdminUserAdapter.OnUserClickListener listener) {
        this.users = users;
        this.listener = listener;
    }

    // Entry point used by AdapterClickListener (7)
    public static void invokeUserClick(AdminRecentUserAdapter adapter, User user, View v) {
        adapter.openUser(user);
    }

    private void openUser(User user) {
        listener.onUserClick(user);
    }

    @NonNull
    @Override
    public RecentHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RecentHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recent_user, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecentHolder h, int position) {
        User user = users.get(position);
        h.tvName.setText(user.name);
        h.tvDate.setText(new SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.getDefault()).format(new Date(user.createdAt)));
        h.itemView.setOnClickListener(new AdapterClickListener(this, user, 7));
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    static class RecentHolder extends RecyclerView.ViewHolder {
        final TextView tvName, tvDate;

        RecentHolder(View v) {
            super(v);
            tvName = v.findViewById(R.id.tvRecentUserName);
            tvDate = v.findViewById(R.id.tvRecentUserDate);
        }
    }
}
