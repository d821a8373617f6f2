package com.prisario.livetv;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Channels parsed from an M3U playlist. Each row plays the channel, adds it to the "channels"
 * node, or drops it from this list.
 */
public class AdminM3uAdapter extends RecyclerView.Adapter<AdminM3uAdapter.M3uHolder> {

    private final List<Channel> channels;

    public AdminM3uAdapter(List<Channel> channels) {
        this.channels = channels;
    }

    // Entry points used by M3uChannelClickListener (0, 1) and AdapterClickListener (6)
    public static void onPlayClick(AdminM3uAdapter adapter, Channel channel, int position, View v) {
        adapter.play(position, v);
    }

    public static void onDeleteClick(AdminM3uAdapter adapter, Channel channel, int position, View v) {
        adapter.remove(position);
    }

    public static void onAddClick(AdminM3uAdapter adapter, Channel channel, View v) {
        adapter.addToChannels(channel, v);
    }

    /**
     * The player gets a copy of the list as it stands, with the row's position in it.
     */
    private void play(int position, View v) {
        Context context = v.getContext();
        DataHolder.getInstance().setChannelList(new ArrayList<>(channels));
        Intent intent = new Intent(context, PlayerActivity.class);
        intent.putExtra("position", position);
        context.startActivity(intent);
    }

    /**
     * Rows after the removed one are bound again, so their listeners carry the new positions.
     */
    private void remove(int position) {
        channels.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, channels.size() - position);
    }

    /**
     * Keyed by the URL's letters and digits, as the other admin screens key channels, so adding
     * the same URL again overwrites it.
     */
    private void addToChannels(Channel channel, View v) {
        String key = channel.getUrl().replaceAll("[^a-zA-Z0-9]", "");
        FirebaseDatabase.getInstance().getReference("channels").child(key).setValue(channel);
        Toast.makeText(v.getContext(), "Added: " + channel.getName(), Toast.LENGTH_SHORT).show();
    }

    @NonNull
    @Override
    public M3uHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new M3uHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_m3u_channel, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull M3uHolder h, int position) {
        Channel channel = channels.get(position);
        h.tvName.setText(channel.getName());
        h.tvCategory.setText(channel.getCategory());
        h.btnPlay.setOnClickListener(new M3uChannelClickListener(this, channel, position, 0));
        h.btnDelete.setOnClickListener(new M3uChannelClickListener(this, channel, position, 1));
        h.btnAdd.setOnClickListener(new AdapterClickListener(this, channel, 6));
    }

    @Override
    public int getItemCount() {
        return channels.size();
    }

    static class M3uHolder extends RecyclerView.ViewHolder {
        final TextView tvName, tvCategory;
        final View btnPlay, btnAdd, btnDelete;

        M3uHolder(View v) {
            super(v);
            tvName = v.findViewById(R.id.tvM3uName);
            tvCategory = v.findViewById(R.id.tvM3uCategory);
            btnPlay = v.findViewById(R.id.btnM3uPlay);
            btnAdd = v.findViewById(R.id.btnM3uAdd);
            btnDelete = v.findViewById(R.id.btnM3uDelete);
        }
    }
}
