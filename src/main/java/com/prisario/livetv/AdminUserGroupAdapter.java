package com.prisario.livetv;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * One row per day group of the admin user list: a header with the date and the number of users,
 * and under it, while the group is expanded, that day's users.
 */
public class AdminUserGroupAdapter extends RecyclerView.Adapter<AdminUserGroupAdapter.GroupHolder> {

    private final List<UserGroup> groups;
    private final AdminUserAdapter.OnUserClickListener listener;

    public AdminUserGroupAdapter(List<UserGroup> groups, AdminUserAdapter.OnUserClickListener listener) {
        this.groups = groups;
        this.listener = listener;
    }

    // Entry point used by PositionClickListener (1)
    public static void invokeToggleExpanded(AdminUserGroupAdapter adapter, UserGroup group, int position, View view) {
        adapter.toggleExpanded(group, position);
    }

    private void toggleExpanded(UserGroup group, int position) {
        group.isExpanded = !group.isExpanded;
        notifyItemChanged(position);
    }

    @NonNull
    @Override
    public GroupHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new GroupHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_group_header, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull GroupHolder h, int position) {
        UserGroup group = groups.get(position);
        h.tvDate.setText(group.dateLabel);
        h.tvCount.setText(group.count + " Users");
        h.tvArrow.setText(group.isExpanded ? "▼" : "▶");
        h.header.setOnClickListener(new PositionClickListener(this, group, position, 1));
        h.rvUsers.setAdapter(new AdminUserAdapter(group.users, listener));
        h.rvUsers.setVisibility(group.isExpanded ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    static class GroupHolder extends RecyclerView.ViewHolder {
        final View header;
        final TextView tvDate, tvCount, tvArrow;
        final RecyclerView rvUsers;

        GroupHolder(View v) {
            super(v);
            header = v.findViewById(R.id.groupHeader);
            tvDate = v.findViewById(R.id.tvGroupDate);
            tvCount = v.findViewById(R.id.tvGroupCount);
            tvArrow = v.findViewById(R.id.tvGroupArrow);
            rvUsers = v.findViewById(R.id.rvGroupUsers);
            rvUsers.setLayoutManager(new LinearLayoutManager(v.getContext()));
            rvUsers.setNestedScrollingEnabled(false);
        }
    }
}
