/*
 * Lets the admin view, reorder and remove the channels stored under app_settings/home_layout. A
 * persistent listener ordered by orderIndex refills homeChannelList for the ChannelAdapter.
 * Dragging swaps items in that list, and when the drag ends every position is written back as
 * orderIndex. Tapping an item asks for confirmation and then deletes that channel's node. Saving
 * and removing both find a node by the channel's URL stripped to letters and digits, so they
 * depend on stored keys having been built the same way.
 */
package com.prisario.livetv;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AdminHomePreviewActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private TextView tvCount;
    private ChannelAdapter adapter;
    /**
     * Passed to the adapter at construction and changed only in place, by clear, add and swap,
     * never reassigned; each change is followed by a notify call.
     */
    private List<Channel> homeChannelList = new ArrayList<>();
    private DatabaseReference mDatabase;
    private ValueEventListener homeListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_home_preview);

        // Every read, reorder write and removal below is relative to this node.
        mDatabase = FirebaseDatabase.getInstance().getReference("app_settings/home_layout");

        recyclerView = findViewById(R.id.rvHomePreview);
        progressBar = findViewById(R.id.pbHomePreview);
        tvCount = findViewById(R.id.tvHomeCount);

        recyclerView.setLayoutManager(new GridLayoutManager(this, 1)); // ১ কলাম, দেখানোর জন্য
        adapter = new ChannelAdapter(homeChannelList, (channel, position) -> {
            // ক্লিক করলে ডিলিট বা সরানোর অপশন
            showRemoveDialog(channel);
        });
        recyclerView.setAdapter(adapter);

        // Drag and Drop সাপোর্ট
        setupDragAndDrop();

        loadHomeChannels();
    }

    // Entry points used by ActivityCallbackDispatcher, ConfirmDialogClickListener and
    // TaskCompleteListener
    public static void onHomePreviewChannelClick(AdminHomePreviewActivity activity, Channel channel, int position) {
        activity.showRemoveDialog(channel);
    }

    /**
     * dialog and which are ignored; any call removes the channel.
     */
    public static void onChannelDialogClick(AdminHomePreviewActivity activity, Channel channel, DialogInterface dialog, int which) {
        activity.removeChannel(channel);
    }

    public static void onSaveComplete(AdminHomePreviewActivity activity, Task task) {
        activity.showRemoveResult(task);
    }

    private void loadHomeChannels() {
        progressBar.setVisibility(View.VISIBLE);
        
        // ফায়ারবেস থেকে ডাটা আনার সময় 'orderIndex' অনুযায়ী সর্ট করে আনা
        homeListener = mDatabase.orderByChild("orderIndex").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // Firebase returns children with no orderIndex first, then in ascending order, and
                // the loop keeps that order. Writes from saveNewOrder and removeChannel also fire
                // this listener, so the list is cleared and rebuilt after each of them.
                homeChannelList.clear();
                for (DataSnapshot ds : snapshot.getChildren()) {
                    Channel c = ds.getValue(Channel.class);
                    if (c != null) {
                        homeChannelList.add(c);
                    }
                }
                progressBar.setVisibility(View.GONE);
                // Counts only the children that mapped to a Channel.
                tvCount.setText(homeChannelList.size() + " Channels");
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(AdminHomePreviewActivity.this, "Error: " + error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mDatabase.removeEventListener(homeListener);
    }

    /**
     * Rewrites orderIndex for every channel, not just the moved one: after the third of five items
     * is dragged to the top, indices 0 through 4 are all written. Each setValue is a separate
     * write, and the toast shows before any of them completes.
     */
    private void saveNewOrder() {
        // নতুন ইনডেক্স ফায়ারবেসে আপডেট করা
        for (int i = 0; i < homeChannelList.size(); i++) {
            Channel c = homeChannelList.get(i);
            c.setOrderIndex(i);
            String key = c.getUrl().replaceAll("[^a-zA-Z0-9]", ""); // ইউআরএল থেকে কি (Key) তৈরি
            mDatabase.child(key).child("orderIndex").setValue(i);
        }
        Toast.makeText(this, "Order Saved", Toast.LENGTH_SHORT).show();
    }

    private void setupDragAndDrop() {
        // All four drag directions are allowed so items can be dragged in a grid; the swipe
        // directions are 0, so no item can be swiped.
        ItemTouchHelper.SimpleCallback callback = new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0) {
            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
                // Uses the adapter's current positions; swapping the list and then calling
                // notifyItemMoved keeps the data and the display in the same order while dragging.
                int fromPos = viewHolder.getAdapterPosition();
                int toPos = target.getAdapterPosition();

                Collections.swap(homeChannelList, fromPos, toPos);
                adapter.notifyItemMoved(fromPos, toPos);
                return true;
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {}

            @Override
            public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);
                // Runs once the dragged item is released, so the order is saved once per drag
                // rather than at every step.
                saveNewOrder(); // ড্রাগ শেষ হলে নতুন অর্ডার সেভ হবে
            }
        };

        new ItemTouchHelper(callback).attachToRecyclerView(recyclerView);
    }

    private void showRemoveDialog(Channel channel) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle("Remove Channel");
        builder.setMessage("Do you want to remove '" + channel.getName() + "' from Home Screen?");
        builder.setPositiveButton("Remove", new ConfirmDialogClickListener(this, channel, 1));
        builder.setNegativeButton("Cancel", null);
        builder.show();
    }

    /**
     * Deletes the channel's whole node; the listener then drops it from the list.
     */
    private void removeChannel(Channel channel) {
        String key = channel.getUrl().replaceAll("[^a-zA-Z0-9]", "");
        mDatabase.child(key).removeValue().addOnCompleteListener(new TaskCompleteListener(this, 0));
    }

    private void showRemoveResult(Task task) {
        // Only success gets a toast; a failed removal shows nothing.
        if(task.isSuccessful()) Toast.makeText(this, "Removed from Home", Toast.LENGTH_SHORT).show();
    }
}
