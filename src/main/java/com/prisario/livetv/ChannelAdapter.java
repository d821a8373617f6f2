/*
 * Binds a list of Channel objects to RecyclerView rows in one of two layouts, a player list or a
 * channel grid, and shows each row's name, number, logo, favorite star and status badge. When a
 * row is bound for a channel that is flagged as checking or default and has no check time yet, a
 * pool of two threads sends an HTTP GET to its URL. The result is posted back to the main thread,
 * stored on the channel and in DataHolder's shared map, and drawn only if the holder still shows
 * that URL. Other rows copy their online flag from the DataHolder entry. Row and star taps go
 * through ChannelItemClickListener, which either moves the selection and notifies the listener or
 * toggles the favorite.
 */
package com.prisario.livetv;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.TlsVersion;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class ChannelAdapter extends RecyclerView.Adapter<ChannelAdapter.ViewHolder> {

    public interface OnChannelClickListener {
        void onChannelClick(Channel channel, int position);
    }

    /**
     * The adapter keeps the caller's list object rather than a copy, so updateList's clear and
     * addAll change the caller's list as well.
     */
    private List<Channel> channelList;
    private OnChannelClickListener listener;
    private boolean isPlayerList = false;
    /**
     * -1 means no row is selected, and no row matches it during binding.
     */
    private int selectedPosition = -1;
    private OnFavoriteClickListener favoriteListener;
    /**
     * Only two probes run at a time; further checks queue behind them.
     */
    private final ExecutorService executorService = Executors.newFixedThreadPool(2);
    /**
     * Probe results are posted through this handler because views may only be changed on the main
     * thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface OnFavoriteClickListener {
        void onFavoriteClick(Channel channel);
    }

    public ChannelAdapter(List<Channel> channelList, OnChannelClickListener listener) {
        this.channelList = channelList;
        this.listener = listener;
        // Stable ids work together with getItemId, which derives each id from the channel URL's
        // hash.
        setHasStableIds(true);
    }

    public ChannelAdapter(List<Channel> channelList, OnChannelClickListener listener, boolean isPlayerList) {
        this.channelList = channelList;
        this.listener = listener;
        this.isPlayerList = isPlayerList;
        setHasStableIds(true);
    }

    /**
     * Flags every channel as checking, clears its lastCheckedTime and rebinds all rows, so every
     * row is probed again (see onBindViewHolder).
     */
    public void recheckAll() {
        for (Channel channel : channelList) {
            channel.setChecking(true);
            // Zeroing the time is what makes shouldCheck true in onBindViewHolder, so a channel
            // that was already checked is probed again.
            channel.setLastCheckedTime(0);
        }
        notifyDataSetChanged();
    }

    public void setOnFavoriteClickListener(OnFavoriteClickListener listener) {
        this.favoriteListener = listener;
    }

    @Override
    public long getItemId(int position) {
        // Out-of-range positions return -1 instead of throwing.
        if (position < 0 || position >= channelList.size()) return -1;
        Channel channel = channelList.get(position);
        // A channel without a URL falls back to its position as its id. Channels with equal URLs
        // get equal ids.
        if (channel == null || channel.getUrl() == null) return position;
        return channel.getUrl().hashCode();
    }

    public void setSelectedPosition(int position) {
        int oldPosition = selectedPosition;
        selectedPosition = position;
        // Only the old and new rows are rebound. For example, moving from 3 to 5 redraws rows 3
        // and 5, and the initial -1 is skipped.
        if (oldPosition >= 0 && oldPosition < getItemCount()) notifyItemChanged(oldPosition);
        if (selectedPosition >= 0 && selectedPosition < getItemCount()) notifyItemChanged(selectedPosition);
    }

    public void updateList(List<Channel> newList) {
        if (newList == null) return;
        // If the caller passes the adapter's own list, clearing it first would empty both, so the
        // copy is skipped and only a refresh is issued.
        if (this.channelList != newList) {
            this.channelList.clear();
            this.channelList.addAll(newList);
        }
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // ViewHolder falls back between view ids, so one holder class serves both layouts.
        View view = LayoutInflater.from(parent.getContext()).inflate(isPlayerList ? R.layout.player_channel_item : R.layout.channel_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Any exception while binding is logged, and the row stays partly bound instead of
        // crashing the list.
        try {
            Channel channel = channelList.get(position);
            if (channel == null) return;

            if (holder.container != null) {
                if (isPlayerList) {
                    // In player mode the selection shows as the selected state and the text
                    // colour. Otherwise it shows as a foreground drawable on a CardView or as a
                    // background resource on any other container.
                    holder.itemView.setSelected(position == selectedPosition);
                    if (holder.name != null) {
                        holder.name.setTextColor(position == selectedPosition ? android.graphics.Color.parseColor("#CFFF00") : android.graphics.Color.WHITE);
                    }
                } else {
                    if (position == selectedPosition) {
                        if (holder.container instanceof CardView) {
                            ((CardView) holder.container).setForeground(holder.itemView.getContext().getDrawable(R.drawable.channel_selection_border));
                        } else {
                            holder.container.setBackgroundResource(R.drawable.channel_item_selected_bg);
                        }
                    } else {
                        if (holder.container instanceof CardView) {
                            ((CardView) holder.container).setForeground(holder.itemView.getContext().getDrawable(R.drawable.channel_item_selector));
                        } else {
                            holder.container.setBackgroundResource(R.drawable.channel_item_bg);
                        }
                    }
                }
            }

            // Rows are clickable but never take focus, so the highlight follows selectedPosition
            // rather than focus.
            holder.itemView.setFocusable(false);
            holder.itemView.setFocusableInTouchMode(false);
            holder.itemView.setClickable(true);
            holder.itemView.setOnFocusChangeListener((v, hasFocus) -> animateSelection(false, v, hasFocus));

            if (isPlayerList) {
                // The title carries a 1-based number, so position 0 with the name "News" shows "1.
                // News".
                String displayTitle = (position + 1) + ". " + channel.getName();
                if (holder.name != null) holder.name.setText(displayTitle);
                if (holder.tvCategory != null) holder.tvCategory.setText(channel.getCategory());
            } else {
                if (holder.name != null) {
                    holder.name.setText(channel.getName());
                    // Lime
                    holder.name.setTextColor(Color.parseColor("#CFFF00"));
                }
            }


            if (holder.tvChannelNumber != null) {
                holder.tvChannelNumber.setVisibility(View.VISIBLE);
                // The number is zero-padded to two digits: position 4 gives "05." and position 99
                // gives "100.".
                String number = String.format(Locale.US, "%02d.", position + 1);
                holder.tvChannelNumber.setText(number);
                // Lime
                holder.tvChannelNumber.setTextColor(Color.parseColor("#CFFF00"));
            }

            if (holder.logo != null) {
                String logoUrl = channel.getLogoUrl();
                // A missing or blank logo URL shows the app icon directly and makes no Glide
                // request.
                if (logoUrl != null && !logoUrl.trim().isEmpty()) {

                    RequestOptions options = new RequestOptions()
                            .placeholder(R.drawable.app_icon)
                            .error(R.drawable.app_icon);

                    // RGB_565 uses two bytes per pixel instead of four and drops alpha. RESOURCE
                    // caches the decoded, resized image rather than the source file.
                    options = options.format(DecodeFormat.PREFER_RGB_565);
                    options = options.diskCacheStrategy(DiskCacheStrategy.RESOURCE);

                    // The image is decoded into a 100 or 180 pixel square, and fitCenter keeps the
                    // aspect ratio inside it. thumbnail(0.1f) shows a 10% scale version while the
                    // full image loads.
                    int size = isPlayerList ? 100 : 180;
                    options = options.override(size, size).fitCenter();
                    Glide.with(holder.itemView.getContext()).load(logoUrl.trim()).apply(options).thumbnail(0.1f).into(holder.logo);
                } else {
                    holder.logo.setImageResource(R.drawable.app_icon);
                }
            }


            if (holder.btnFavorite != null) {
                holder.btnFavorite.setImageResource(channel.isFavorite() ? R.drawable.ic_favorite_filled : R.drawable.ic_favorite_border);
                holder.btnFavorite.setColorFilter(channel.isFavorite() ? Color.parseColor("#FFEB3B") : Color.WHITE);

                // The listener keeps the bind-time position, which toggleFavorite uses to rebind
                // this row.
                holder.btnFavorite.setOnClickListener(new ChannelItemClickListener(this, channel, position));
            }
            // The badge is drawn from the current flags first, so a recycled holder does not keep
            // the previous channel's badge while a probe runs.
            updateStatusUI(holder, channel);
            // A time of 0 means no result yet, because applyStatusResult stamps the current time.
            // A channel that already has a result is therefore not probed again on later binds.
            boolean shouldCheck = (channel.getLastCheckedTime() == 0);
            if ((channel.isChecking() || channel.isDefault()) && shouldCheck) {
                checkChannelStatus(holder, channel);
            } else {
                // Otherwise the status comes from DataHolder's shared copy, matched by name first
                // and then by clean URL. This way a result found for an equal channel in another
                // list is reused.
                Channel masterChannel = DataHolder.getInstance().getMasterChannel(channel.getUrl(), channel.getName());
                if (masterChannel != null) channel.setOnline(masterChannel.isOnline());
                updateStatusUI(holder, channel);
            }
            holder.itemView.setOnClickListener(new ChannelItemClickListener(this, position, channel));

        } catch (Exception e) {
            Log.e("ChannelAdapter", "Error binding view holder", e);
        }
    }

    /**
     * A missing or empty URL is marked offline at once, without any network call.
     */
    private void checkChannelStatus(ViewHolder holder, Channel channel) {
        String url = channel.getUrl();
        if (url == null || url.isEmpty()) {
            channel.setOnline(false);
            updateStatusUI(holder, channel);
            return;
        }

        // The lambda keeps the holder, so applyStatusResult must check that the holder still shows
        // this URL.
        executorService.execute(() -> probeChannelStream(url, channel, holder));
    }

    private static OkHttpClient sharedClient;

    /**
     * Synchronized lazy creation means concurrent probe threads build and share a single client.
     */
    private static synchronized OkHttpClient getSharedClient() {
        if (sharedClient == null) {
            try {
                final javax.net.ssl.TrustManagerFactory trustManagerFactory = javax.net.ssl.TrustManagerFactory.getInstance(
                        javax.net.ssl.TrustManagerFactory.getDefaultAlgorithm());
                // A null KeyStore makes the factory use the platform's default trusted
                // certificates.
                trustManagerFactory.init((java.security.KeyStore) null);
                javax.net.ssl.X509TrustManager defaultTrustManager = null;
                for (javax.net.ssl.TrustManager tm : trustManagerFactory.getTrustManagers()) {
                    if (tm instanceof javax.net.ssl.X509TrustManager) {
                        defaultTrustManager = (javax.net.ssl.X509TrustManager) tm;
                        break;
                    }
                }
                if (defaultTrustManager == null) {
                    throw new IllegalStateException("No X509TrustManager available");
                }

                final javax.net.ssl.SSLContext sslContext = javax.net.ssl.SSLContext.getInstance("TLSv1.2");
                sslContext.init(null, new javax.net.ssl.TrustManager[]{ defaultTrustManager }, new java.security.SecureRandom());

                List<ConnectionSpec> specs = new ArrayList<>();
                ConnectionSpec.Builder specBuilder = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS);
                specBuilder.tlsVersions(TlsVersion.TLS_1_2, TlsVersion.TLS_1_1);
                specs.add(specBuilder.build());
                specs.add(ConnectionSpec.COMPATIBLE_TLS);
                specs.add(ConnectionSpec.CLEARTEXT);

                OkHttpClient.Builder builder = new OkHttpClient.Builder();
                builder.sslSocketFactory(sslContext.getSocketFactory(), defaultTrustManager);

                builder.connectionSpecs(specs);

                TimeUnit tu = TimeUnit.SECONDS;
                // With 15-second connect and read timeouts, an unresponsive host can hold one of
                // the two workers for roughly that long per phase.
                builder.connectTimeout(15L, tu);
                
                builder.readTimeout(15L, tu);

                sharedClient = builder.build();
            } catch (java.lang.Exception e) {
                // If any setup step throws, a default client is used. Because sharedClient is set
                // either way, setup is not retried.
                sharedClient = new OkHttpClient();
            }
        }
        return sharedClient;
    }

    /**
     * Runs on a pool thread, since the network call blocks.
     */
    private void probeChannelStream(String url, Channel channel, ViewHolder holder) {
        final boolean online = isStreamOnline(url, channel.getHeaders());

        mainHandler.post(() -> applyStatusResult(channel, online, holder, url));
    }

    /**
     * Any exception counts as offline. When response.isSuccessful() holds, a missing Content-Type still
     * counts as online; a present one must contain one of the listed types. AdminChannelListActivity's
     * "Check URL" uses the same rule.
     */
    static boolean isStreamOnline(String url, Map<String, String> headers) {
        boolean isOnline = false;
        
        // Use the shared client
        OkHttpClient probeClient = getSharedClient();

        // GET request with default headers
        Request.Builder request = new Request.Builder()
                .url(url)
                .header("User-Agent", "Toffee")
                .header("Referer", "https://toffeelive.com/")
                .header("Origin", "https://toffeelive.com")
                .header("Accept", "*/*");

        // Tailored headers for Zohanayaan/Crichd providers
        if (url.contains("zohanayaan.com") || url.contains("crichd") || url.contains("executeandship")) {
            // OkHttp's header() replaces an earlier value for the same name, so these
            // provider-specific values override the defaults above.
            request.header("Referer", "https://executeandship.com/")
                   .header("Origin", "https://executeandship.com")
                   .header("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/119.0.0.0 Safari/537.36");
        }

        // Tailored headers for RedForce provider
        if (url.contains("redforce.live")) {
            request.header("Referer", "http://redforce.live/")
                   .header("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/121.0.0.0 Safari/537.36");
        }

        // Per-channel headers are applied last, so they override both the default and the
        // provider-specific values.
        if (headers != null && !headers.isEmpty()) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                request.header(entry.getKey(), entry.getValue());
            }
        }

        try {
            // try-with-resources closes the response body, which frees the connection for reuse.
            try (Response response = probeClient.newCall(request.build()).execute()) {
                String contentType = response.header("Content-Type");
                if (response.isSuccessful()) {
                    isOnline = true;
                    if (contentType != null) {
                        // Matching is done on lowercase substrings. For a 200 response,
                        // "Application/X-MpegURL; charset=utf-8" counts as online and
                        // "application/json" as offline. Any non-2xx status counts as offline
                        // whatever its type.
                        String ct = contentType.toLowerCase();
                        if (!(ct.contains("video/") ||
                                ct.contains("application/x-mpegurl") ||
                                ct.contains("application/vnd.apple.mpegurl") ||
                                ct.contains("octet-stream") ||
                                ct.contains("text/plain") ||
                                ct.contains("text/html"))) {
                            isOnline = false;
                        }
                    }
                }
            }
        } catch (Exception e) {
            isOnline = false;
        }
        return isOnline;
    }

    /**
     * Runs on the main thread through mainHandler.
     */
    private void applyStatusResult(Channel channel, boolean isOnline, ViewHolder holder, String checkedUrl) {
        channel.setOnline(isOnline);
        channel.setLastCheckedTime(System.currentTimeMillis());
        // The result is also stored in DataHolder, so other rows with the same name or clean URL
        // pick it up when they are bound.
        DataHolder.getInstance().updateMasterChannel(channel);
        // While the probe ran, the holder may have been recycled for another row. The badge is
        // only drawn if its current position is valid and that row's URL equals the checked one.
        int currentPos = holder.getAdapterPosition();
        if (currentPos != RecyclerView.NO_POSITION && currentPos < channelList.size()) {
            Channel viewChannel = channelList.get(currentPos);
            if (viewChannel != null && checkedUrl.equals(viewChannel.getUrl())) {
                updateStatusUI(holder, channel);
            }
        }
    }

    /**
     * The checking state takes precedence. Otherwise the isOnline flag picks LIVE or OFF.
     */
    private void updateStatusUI(ViewHolder holder, Channel channel) {
        if (holder.tvLiveStatus == null) return;
        // Clearing the tint lets the colours of the background drawable set below show unchanged.
        holder.tvLiveStatus.setBackgroundTintList(null);
        if (channel.isChecking()) {
            holder.tvLiveStatus.setText("CHECK");
            holder.tvLiveStatus.setAlpha(0.6f);
            holder.tvLiveStatus.setTextColor(Color.WHITE);

            if (isPlayerList) {
                int darkGray = Color.GRAY;
                // In the player list, the white text set above is replaced with gray on an outline
                // badge.
                holder.tvLiveStatus.setTextColor(darkGray);
                holder.tvLiveStatus.setBackgroundResource(R.drawable.live_badge_outline);
            } else {
                holder.tvLiveStatus.setBackgroundResource(R.drawable.live_badge_gray_bg);
            }
            return;
        }

        if (channel.isOnline()) {
            holder.tvLiveStatus.setText("LIVE");
            holder.tvLiveStatus.setAlpha(1.0f);
            holder.tvLiveStatus.setTextColor(Color.WHITE);
            
            holder.tvLiveStatus.setBackgroundResource(R.drawable.live_badge_bg);
        } else {
            holder.tvLiveStatus.setText("OFF");
            holder.tvLiveStatus.setAlpha(1.0f);
            holder.tvLiveStatus.setTextColor(Color.WHITE);
            
            holder.tvLiveStatus.setBackgroundResource(R.drawable.live_badge_red_bg);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return channelList != null ? channelList.size() : 0;
    }

    /**
     * One class serves both actions, and the constructor's argument order picks which one:
     * (channel, position) builds a favorite toggle and (position, channel) builds an open action.
     */
    private static class ChannelItemClickListener implements View.OnClickListener {
        private final ChannelAdapter adapter;
        private final int position;
        private final Channel channel;
        private final int type;
        private static final int TYPE_FAVORITE = 1;
        private static final int TYPE_OPEN = 2;

        public ChannelItemClickListener(ChannelAdapter adapter, Channel channel, int position) {
            this.adapter = adapter;
            this.channel = channel;
            this.position = position;
            this.type = TYPE_FAVORITE;
        }

        public ChannelItemClickListener(ChannelAdapter adapter, int position, Channel channel) {
            this.adapter = adapter;
            this.position = position;
            this.channel = channel;
            this.type = TYPE_OPEN;
        }

        @Override
        public void onClick(View view) {
            if (type == TYPE_FAVORITE) adapter.toggleFavorite(channel, position, view);
            else if (type == TYPE_OPEN) adapter.selectChannel(position, channel, view);
        }
    }

    /**
     * These static helpers forward to the private methods. animateItemSelection is the only caller
     * that passes animate as true.
     */
    public static void handleFavoriteClick(int position, View v, Channel channel, ChannelAdapter adapter) {
        adapter.toggleFavorite(channel, position, v);
    }

    public static void handleChannelClick(int position, View v, Channel channel, ChannelAdapter adapter) {
        adapter.selectChannel(position, channel, v);
    }

    public static void animateItemSelection(View v, boolean hasFocus) {
        animateSelection(true, v, hasFocus);
    }

    /**
     * Flips the flag, lets favoriteListener persist or undo the change, then rebinds the row so
     * the star icon and colour update.
     */
    private void toggleFavorite(Channel channel, int position, View buttonView) {
        channel.setFavorite(!channel.isFavorite());
        if (favoriteListener != null) favoriteListener.onFavoriteClick(channel);
        notifyItemChanged(position);
    }

    /**
     * Moves the highlight before notifying. The listener is called without a null check, so every
     * adapter needs a non-null OnChannelClickListener.
     */
    private void selectChannel(int position, Channel channel, View itemView) {
        setSelectedPosition(position);
        listener.onChannelClick(channel, position);
    }

    /**
     * With animate set, gaining focus scales the view to 110% over 200 ms and losing focus returns
     * it to 100%. Without it, nothing happens.
     */
    private static void animateSelection(boolean animate, View itemView, boolean hasFocus) {
        if (animate) {
            if (hasFocus) itemView.animate().scaleX(1.1f).scaleY(1.1f).setDuration(200).start();
            else itemView.animate().scaleX(1.0f).scaleY(1.0f).setDuration(200).start();
        }
    }

    /**
     * Each view is looked up by a primary id and then a fallback id. Views absent from a layout
     * stay null, and binding checks each one before use.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView name, tvCategory, tvLiveStatus, tvChannelNumber;
        ImageView logo, btnFavorite;
        View container;
        public ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_name);
            if (name == null) name = itemView.findViewById(R.id.channel_name);
            logo = itemView.findViewById(R.id.iv_logo);
            if (logo == null) logo = itemView.findViewById(R.id.channel_logo);
            tvCategory = itemView.findViewById(R.id.tv_category);
            container = itemView.findViewById(R.id.player_item_container);
            if (container == null) container = itemView.findViewById(R.id.channel_container);
            tvLiveStatus = itemView.findViewById(R.id.tv_live_badge);
            if (tvLiveStatus == null) tvLiveStatus = itemView.findViewById(R.id.tvLiveStatus);
            btnFavorite = itemView.findViewById(R.id.btnFavorite);
            tvChannelNumber = itemView.findViewById(R.id.tvChannelNumber);
        }
    }
}
