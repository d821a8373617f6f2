/*
 * Runs a full-screen landscape player over a list of channels, playing one channel at a time
 * through a freshly built ExoPlayer. The list and start index come from DataHolder and the
 * launching intent, or a one-item list is built from a url extra. Every channel change goes
 * through playChannel, which releases the previous player first; URLs of the player.php?stream=
 * form are first searched on a worker thread for an .m3u8 address, which comes back to the main
 * thread before the player is built. Touches, remote keys and overlay buttons all lead to the same
 * play, step, toggle and overlay methods, and each one restarts a single five-second timer on
 * hideHandler that hides the overlays. The player is released on pause, stop and destroy, and
 * rebuilt on resume.
 */
package com.prisario.livetv;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.media3.common.MediaItem;
import androidx.media3.datasource.DefaultDataSource;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.exoplayer.DefaultLoadControl;
import androidx.media3.exoplayer.DefaultRenderersFactory;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;
import androidx.media3.extractor.DefaultExtractorsFactory;
import androidx.media3.ui.AspectRatioFrameLayout;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PlayerActivity extends AppCompatActivity {

    private static final String TAG = "PlayerActivity";

    private PlayerView playerView;
    /**
     * Null before the first build, after each release, and while a page lookup is still running;
     * onResume and onRedforceResolved use null to mean that nothing is playing.
     */
    ExoPlayer player;
    ProgressBar progressBar;
    private View playerOverlay;
    private View sideNavContainer;
    private TextView tvControlName;
    ImageButton btnPlayPause;

    private AudioManager audioManager;
    private GestureDetector gestureDetector;

    private List<Channel> channelList;
    /**
     * Zero-based index into channelList. playChannel sets it only after its range check passes, so
     * an index that is out of range never replaces it.
     */
    private int currentPosition = 0;

    // Jump Logic
    private final StringBuilder numberKeyBuffer = new StringBuilder();
    /**
     * Posted on hideHandler alongside hideRunnable, but removed and re-posted on its own, so digit
     * timing and overlay hiding do not cancel each other.
     */
    private final Runnable channelJumpRunnable = this::jumpToBufferedChannel;

    // UI Handling
    final Handler hideHandler = new Handler(Looper.getMainLooper());
    /**
     * At most one hide is ever pending, because resetHideTimer removes this runnable before
     * posting it again.
     */
    private final Runnable hideRunnable = this::hideOverlays;

    private View brightnessIndicator;
    private View volumeIndicator;
    private TextView tvBrightnessVal;
    private TextView tvVolumeVal;

    // Entry points used by the Player* dispatchers
    public static void onPlayPauseClick(PlayerActivity activity, View view) {
        activity.togglePlayPause();
    }

    public static void onNextClick(PlayerActivity activity, View view) {
        activity.playNext();
    }

    public static void onPrevClick(PlayerActivity activity, View view) {
        activity.playPrev();
    }

    public static void onViewAllClick(PlayerActivity activity, View view) {
        activity.toggleChannelList();
    }

    public static void onInfoClick(PlayerActivity activity, View view) {
        activity.showInfoDialog();
    }

    public static void onChannelSelected(PlayerActivity activity, Channel channel, int position) {
        activity.playPickedChannel(channel, position);
    }

    public static void copyStreamUrlClick(PlayerActivity activity, Channel channel, Dialog dialog, View view) {
        activity.copyStreamUrl(channel, dialog);
    }

    public static void copyLogoUrlClick(PlayerActivity activity, Channel channel, Dialog dialog, View view) {
        activity.copyLogoUrl(channel, dialog);
    }

    public static void onDialogCloseClick(Dialog dialog, View view) {
        dialog.dismiss();
    }

    /**
     * Does blocking network I/O and reports through runOnUiThread, so callers must run it off the
     * main thread, as resolveRedforceToken does.
     */
    public static void fetchRedforceStream(PlayerActivity activity, String url, Map<String, String> headers) {
        activity.fetchRedforceStream(url, headers);
    }

    public static void onRedforceResolved(PlayerActivity activity, String foundUrl, Map<String, String> headers) {
        activity.onRedforceResolved(foundUrl, headers);
    }

    public static void onRedforceResolveError(PlayerActivity activity, Exception e) {
        activity.onRedforceResolveError(e);
    }

    public static void invokeJumpToBufferedChannel(PlayerActivity activity) {
        activity.jumpToBufferedChannel();
    }

    public static void hideOverlays(PlayerActivity activity) {
        activity.hideOverlays();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        // Notch handling for Android 9+
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            // The cutout mode is set on the live attributes object before setContentView, so video
            // can extend into the notch area on the short edges.
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }

        // Keeps the display awake for as long as this window is shown, even while playback is
        // idle.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Immersive-sticky flags make the bars come back briefly after an edge swipe and hide
        // again by themselves.
        hideSystemUI();

        setContentView(R.layout.activity_player);

        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

        playerView = findViewById(R.id.player_view);
        progressBar = findViewById(R.id.progressBar);
        playerOverlay = findViewById(R.id.player_overlay);
        sideNavContainer = findViewById(R.id.side_nav_container);
        tvControlName = findViewById(R.id.tv_control_name);
        btnPlayPause = findViewById(R.id.btn_play_pause_player);

        brightnessIndicator = findViewById(R.id.brightness_indicator);
        volumeIndicator = findViewById(R.id.volume_indicator);
        tvBrightnessVal = findViewById(R.id.tv_brightness_val);
        tvVolumeVal = findViewById(R.id.tv_volume_val);

        if (playerView != null) playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);

        // Order matters: setupControls builds the channel list adapter from channelList, so
        // loadData must run first, and playChannel needs both the list and the views.
        loadData();
        setupControls();
        setupGestures();

        playChannel(currentPosition);
    }

    private void loadData() {
        channelList = DataHolder.getInstance().getChannelList();
        // Defaults to 0 when the extra is absent, so a launch with no position starts at the first
        // channel.
        currentPosition = getIntent().getIntExtra("position", 0);
        // Without a position, a "url"/"name" pair (MusicActivity's local files) plays as a
        // one-channel list.
        if (!getIntent().hasExtra("position") && getIntent().getStringExtra("url") != null) {
            channelList = new ArrayList<>();
            channelList.add(new Channel(getIntent().getStringExtra("name"), getIntent().getStringExtra("type"), getIntent().getStringExtra("url"), null));
        }
    }

    private void setupControls() {
        if (btnPlayPause != null) btnPlayPause.setOnClickListener(v -> togglePlayPause());
        
        View btnNext = findViewById(R.id.btn_next_player);
        if (btnNext != null) btnNext.setOnClickListener(v -> playNext());

        View btnPrev = findViewById(R.id.btn_prev_player);
        if (btnPrev != null) btnPrev.setOnClickListener(v -> playPrev());

        View btnViewAll = findViewById(R.id.btn_view_all);
        if (btnViewAll != null) {
            btnViewAll.setOnClickListener(v -> toggleChannelList());
        }

        View btnInfo = findViewById(R.id.btn_info_player);
        if (btnInfo != null) btnInfo.setOnClickListener(v -> showInfoDialog());

        RecyclerView rvChannels = findViewById(R.id.rv_player_channels);
        // The adapter gets the same list object playChannel indexes, so a row's position maps
        // directly to a playChannel index.
        if (rvChannels != null && channelList != null) {
            rvChannels.setLayoutManager(new androidx.recyclerview.widget.LinearLayoutManager(this));
            ChannelAdapter adapter = new ChannelAdapter(channelList, (channel, position) -> playPickedChannel(channel, position), true);
            rvChannels.setAdapter(adapter);
        }
    }

    private void toggleChannelList() {
        if (sideNavContainer == null) return;
        if (sideNavContainer.getVisibility() == View.VISIBLE) {
            sideNavContainer.setVisibility(View.GONE);
        } else {
            sideNavContainer.setVisibility(View.VISIBLE);
            // Focus moves into the list so that D-pad keys scroll rows instead of reaching
            // onKeyDown's channel and overlay handling.
            RecyclerView rv = findViewById(R.id.rv_player_channels);
            if (rv != null) rv.requestFocus();
            resetHideTimer();
        }
    }

    private void playPickedChannel(Channel channel, int position) {
        playChannel(position);
        // The list is closed after the new channel starts, so the next Back press goes to the
        // overlay or closes the screen rather than closing the list.
        if (sideNavContainer != null) sideNavContainer.setVisibility(View.GONE);
    }

    private void playChannel(int position) {
        // Returns without touching currentPosition or the player, so a bad index leaves the
        // current channel playing.
        if (channelList == null || position < 0 || position >= channelList.size()) return;
        currentPosition = position;
        Channel channel = channelList.get(position);

        if (tvControlName != null) {
            // The number shown is one-based and zero-padded: position 0 with name "news" shows
            // "01. NEWS", the same number a viewer types to jump back to it.
            tvControlName.setText(String.format(Locale.US, "%02d. %s", (position + 1), channel.getName().toUpperCase()));
        }

        if (progressBar != null) progressBar.setVisibility(View.VISIBLE);

        // The old player is released before any new lookup or build, so two players never decode
        // at once, and player stays null until playStreamInternal builds the next one.
        releasePlayer();

        String url = channel.getUrl();
        // Page URLs do not play directly; the stream address is searched for in the page, and the
        // progress bar stays visible until that lookup succeeds or fails.
        if (url.contains("player.php?stream=")) {
            resolveRedforceToken(url, channel.getHeaders());
        } else {
            playStreamInternal(url, channel.getHeaders());
        }
    }

    private void playNext() {
        // Stops at the last channel instead of wrapping; the hide timer is restarted even when
        // nothing changes, because the gesture or key still counts as activity.
        if (channelList != null && currentPosition < channelList.size() - 1) {
            playChannel(currentPosition + 1);
        }
        resetHideTimer();
    }

    private void playPrev() {
        if (channelList != null && currentPosition > 0) {
            playChannel(currentPosition - 1);
        }
        resetHideTimer();
    }

    private void resolveRedforceToken(String url, Map<String, String> headers) {
        // A new thread is started for each lookup; two quick channel changes can leave two lookups
        // running, and onRedforceResolved ignores a result once a player already exists.
        new Thread(() -> fetchRedforceStream(url, headers)).start();
    }

    private void fetchRedforceStream(String url, Map<String, String> headers) {
        try {
            java.net.URL urlObj = new java.net.URL(url);
            java.net.HttpURLConnection conn = (java.net.HttpURLConnection) urlObj.openConnection();
            // The page request goes out with a browser-style User-Agent and a fixed Referer
            // header; the channel's own headers are not sent here, only kept for the stream
            // itself.
            conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/121.0.0.0 Safari/537.36");
            conn.setRequestProperty("Referer", "http://redforce.live/");

            java.io.BufferedReader reader = new java.io.BufferedReader(new java.io.InputStreamReader(conn.getInputStream()));
            StringBuilder html = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines are joined with no separator, so the pattern below sees the whole page as
                // one string.
                html.append(line);
            }
            reader.close();

            // Matches the first quoted http or https URL containing .m3u8, with any query string
            // up to the closing quote; group 1 holds the URL without its quotes.
            java.util.regex.Pattern p = java.util.regex.Pattern.compile("['\"](https?://[^'\"]+\\.m3u8[^'\"]*)['\"]");
            java.util.regex.Matcher m = p.matcher(html);
            final String streamUrl = m.find() ? m.group(1) : null;

            // streamUrl is final so the lambda can capture it; a null value means that the page
            // loaded but had no match, which is reported differently from a network error.
            runOnUiThread(() -> onRedforceResolved(streamUrl, headers));
        } catch (Exception e) {
            runOnUiThread(() -> onRedforceResolveError(e));
        }
    }

    private void onRedforceResolved(String streamUrl, Map<String, String> headers) {
        // A lookup that ends once the screen has stopped, or after another channel's player was
        // built, plays nothing; onResume plays the current channel again.
        if (player != null || !getLifecycle().getCurrentState().isAtLeast(androidx.lifecycle.Lifecycle.State.STARTED)) return;
        if (streamUrl != null) {
            // The channel's headers are copied into a new map and the fixed Referer is put last,
            // so it replaces any Referer from the channel while the channel's own map stays as it
            // was.
            Map<String, String> finalHeaders = new HashMap<>();
            if (headers != null) finalHeaders.putAll(headers);
            finalHeaders.put("Referer", "http://redforce.live/");
            playStreamInternal(streamUrl, finalHeaders);
        } else {
            if (progressBar != null) progressBar.setVisibility(View.GONE);
            Toast.makeText(this, "Redforce Stream not found!", Toast.LENGTH_SHORT).show();
        }
    }

    private void onRedforceResolveError(Exception e) {
        if (progressBar != null) progressBar.setVisibility(View.GONE);
        // Any exception from the worker thread ends here, including failures to connect and to
        // read; the message text is shown as it is.
        Toast.makeText(this, "Error resolving: " + e.getMessage(), Toast.LENGTH_SHORT).show();
    }

    private void playStreamInternal(String url, Map<String, String> headers) {
        DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(this)
                .setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER);

        DefaultHttpDataSource.Factory httpDataSourceFactory = new DefaultHttpDataSource.Factory();
        httpDataSourceFactory.setUserAgent("Mozilla/5.0");
        httpDataSourceFactory.setAllowCrossProtocolRedirects(true);
        if (headers != null && !headers.isEmpty()) {
            // These become default properties on every HTTP request the player makes, manifest and
            // segments alike; an empty map is skipped so the factory keeps its defaults.
            httpDataSourceFactory.setDefaultRequestProperties(headers);
        }

        DefaultLoadControl.Builder loadControlBuilder = new DefaultLoadControl.Builder();
        // Playback starts after 0.5 s of buffered media, or 1 s after a stall, while loading
        // continues toward 10 to 30 s of buffer.
        loadControlBuilder.setBufferDurationsMs(
                10000,  // minBuffer
                30000,  // maxBuffer
                500,    // bufferForPlaybackMs
                1000    // bufferForPlaybackAfterRebufferMs
        );

        // The HTTP factory is wrapped in DefaultDataSource.Factory, so local file and content URIs
        // play as well as network streams.
        ExoPlayer.Builder playerBuilder = new ExoPlayer.Builder(this, renderersFactory)
                .setMediaSourceFactory(new DefaultMediaSourceFactory(this, new DefaultExtractorsFactory()).setDataSourceFactory(new DefaultDataSource.Factory(this, httpDataSourceFactory)))
                .setLoadControl(loadControlBuilder.build());

        player = playerBuilder.build();
        if (playerView != null) playerView.setPlayer(player);

        // A null url builds a MediaItem with no URI instead of throwing here.
        Uri mediaUri = url != null ? Uri.parse(url) : null;
        MediaItem.Builder mediaBuilder = new MediaItem.Builder();
        if (mediaUri != null) {
            mediaBuilder.setUri(mediaUri);
        }
        MediaItem mediaItem = mediaBuilder.build();

        player.setMediaItem(mediaItem);

        player.addListener(new PlaybackListener(this));

        player.prepare();
        player.setPlayWhenReady(true);

        // A new channel shows its name on the overlay and then hides it after the usual five
        // seconds.
        resetHideTimer();
    }

    /**
     * The side channel list is not hidden by the timer; only Back, choosing a channel, or the
     * toggle closes it.
     */
    private void hideOverlays() {
        if (playerOverlay != null) playerOverlay.setVisibility(View.GONE);
        if (brightnessIndicator != null) brightnessIndicator.setVisibility(View.GONE);
        if (volumeIndicator != null) volumeIndicator.setVisibility(View.GONE);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupGestures() {
        gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            // Returning true from onDown is needed for the detector to go on to report flings,
            // scrolls and confirmed taps for the gesture.
            @Override public boolean onDown(MotionEvent e) { return true; }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (e1 == null) return false;
                if (Math.abs(velocityX) > Math.abs(velocityY)) {
                    // A horizontal fling changes the channel: a rightward swipe (positive
                    // velocityX) goes back one channel and a leftward swipe goes forward one.
                    if (velocityX > 0) playPrev(); else playNext();
                }
                return super.onFling(e1, e2, velocityX, velocityY);
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (e1 == null) return false;
                // Both differences are measured from the start of the drag, not from the previous
                // event, so direction follows the whole drag while every scroll event applies one
                // more step.
                float diffY = e1.getY() - e2.getY();
                float diffX = e1.getX() - e2.getX();

                if (Math.abs(diffY) > Math.abs(diffX)) {
                    // The side is taken from where the drag began: the left half of the screen
                    // changes brightness, the right half changes volume, and an upward drag (diffY
                    // > 0) raises either one.
                    if (e1.getX() < getResources().getDisplayMetrics().widthPixels / 2f) adjustBrightness(diffY > 0);
                    else adjustVolume(diffY > 0);
                }
                return super.onScroll(e1, e2, distanceX, distanceY);
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (playerOverlay != null) {
                    if (playerOverlay.getVisibility() == View.VISIBLE) {
                        playerOverlay.setVisibility(View.GONE);
                    } else {
                        playerOverlay.setVisibility(View.VISIBLE);
                        resetHideTimer();
                    }
                }
                return true;
            }
        });

        if (playerView != null) {
            playerView.setOnTouchListener((v, event) -> {
                gestureDetector.onTouchEvent(event);
                // The listener consumes every event, so performClick is called by hand on
                // finger-up to keep the view's click and accessibility handling.
                if (event.getAction() == MotionEvent.ACTION_UP) v.performClick();
                return true;
            });
        }
    }

    private void resetHideTimer() {
        hideHandler.removeCallbacks(hideRunnable);
        // Each call pushes the hide back to five seconds after the latest interaction.
        hideHandler.postDelayed(hideRunnable, 5000);
    }

    private void togglePlayPause() {
        if (player != null) {
            // isPlaying is false while buffering, so a press during buffering sets playWhenReady
            // again instead of pausing; the icon shows the action the next press will take.
            if (player.isPlaying()) {
                player.pause();
                if (btnPlayPause != null) btnPlayPause.setImageResource(android.R.drawable.ic_media_play);
            } else {
                player.setPlayWhenReady(true);
                if (btnPlayPause != null) btnPlayPause.setImageResource(android.R.drawable.ic_media_pause);
            }
        }
        resetHideTimer();
    }

    private void adjustBrightness(boolean increase) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // A negative screenBrightness means the window follows the system setting; it is treated
        // as 0.5, so the first upward step gives 0.55.
        float brightness = lp.screenBrightness < 0 ? 0.5f : lp.screenBrightness;
        brightness = increase ? brightness + 0.05f : brightness - 0.05f;
        if (brightness > 1f) brightness = 1f;
        // The floor is 0.01 rather than 0, so the window never goes fully dark, and the percentage
        // shown bottoms out at 1%.
        if (brightness < 0.01f) brightness = 0.01f;
        lp.screenBrightness = brightness;
        getWindow().setAttributes(lp);

        if (brightnessIndicator != null) {
            brightnessIndicator.setVisibility(View.VISIBLE);
            if (tvBrightnessVal != null) tvBrightnessVal.setText(String.format(Locale.US, "%d%%", (int)(brightness * 100)));
        }
        resetHideTimer();
    }

    private void adjustVolume(boolean increase) {
        if (audioManager == null) return;
        int currentVol = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int maxVol = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Moves one system volume step per scroll event, clamped to 0..max; with a maximum of 15,
        // going from 7 to 8 shows (int)(8/15*100) = 53%.
        int newVol = increase ? currentVol + 1 : currentVol - 1;
        if (newVol > maxVol) newVol = maxVol;
        if (newVol < 0) newVol = 0;
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVol, 0);

        if (volumeIndicator != null) {
            volumeIndicator.setVisibility(View.VISIBLE);
            if (tvVolumeVal != null) tvVolumeVal.setText(String.format(Locale.US, "%d%%", (int)((newVol / (float)maxVol) * 100)));
        }
        resetHideTimer();
    }

    @SuppressLint("SetTextI18Method")
    private void showInfoDialog() {
        // Shows nothing when the list is null or the index is past its end.
        if (channelList == null || currentPosition >= channelList.size()) return;
        Channel channel = channelList.get(currentPosition);
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.custom_info_dialog);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        TextView tvName = dialog.findViewById(R.id.dialog_channel_name);
        TextView tvUrl = dialog.findViewById(R.id.dialog_channel_url);
        TextView tvLogo = dialog.findViewById(R.id.dialog_logo_url);
        
        Button btnCopyUrl = dialog.findViewById(R.id.btn_copy_url);
        Button btnCopyLogo = dialog.findViewById(R.id.btn_copy_logo);
        Button btnClose = dialog.findViewById(R.id.btn_close);

        if (tvName != null) tvName.setText("Name: " + channel.getName());
        if (tvUrl != null) tvUrl.setText("URL: " + channel.getUrl());
        if (tvLogo != null) tvLogo.setText("Logo: " + channel.getLogoUrl());
        // The buttons capture this channel and dialog, so a copy always refers to the channel
        // shown, even if playback changes while the dialog is open.
        if (btnCopyUrl != null) btnCopyUrl.setOnClickListener(v -> copyStreamUrl(channel, dialog));
        if (btnCopyLogo != null) btnCopyLogo.setOnClickListener(v -> copyLogoUrl(channel, dialog));
        if (btnClose != null) btnClose.setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    private void copyStreamUrl(Channel channel, Dialog dialog) {
        copyToClipboard("Stream URL", channel.getUrl());
        dialog.dismiss();
    }

    private void copyLogoUrl(Channel channel, Dialog dialog) {
        copyToClipboard("Logo URL", channel.getLogoUrl());
        dialog.dismiss();
    }

    private void copyToClipboard(String label, String text) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(label, text);
        // With no clipboard service the copy and the toast are both skipped, but the caller still
        // dismisses the dialog.
        if (clipboard != null) {
            clipboard.setPrimaryClip(clip);
            Toast.makeText(this, String.format(Locale.US, "%s Copied!", label), Toast.LENGTH_SHORT).show();
        }
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            // Clearing the field makes repeated calls harmless, which matters because onPause,
            // onStop and onDestroy can each release in turn.
            player = null;
        }
    }

    private void jumpToBufferedChannel() {
        if (numberKeyBuffer.length() > 0) {
            try {
                // The digits are read as a one-based channel number, so "12" goes to index 11; "0"
                // gives -1 and is reported as not found.
                int pos = Integer.parseInt(numberKeyBuffer.toString()) - 1;
                // The buffer is cleared before the range check, so the next digit always starts a
                // new number whether or not the jump worked.
                numberKeyBuffer.setLength(0);
                if (channelList != null && pos >= 0 && pos < channelList.size()) {
                    playChannel(pos);
                } else {
                    Toast.makeText(this, "Channel not found", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception ignored) { numberKeyBuffer.setLength(0); }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any key restarts the hide timer, including a key that only brings the overlay up below.
        resetHideTimer();

        // Numeric keys for channel jump
        if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
            numberKeyBuffer.append(keyCode - KeyEvent.KEYCODE_0);
            hideHandler.removeCallbacks(channelJumpRunnable);
            hideHandler.postDelayed(channelJumpRunnable, 1500);
            Toast.makeText(this, "Channel: " + numberKeyBuffer.toString(), Toast.LENGTH_SHORT).show();
            return true;
        }

        // Back closes one layer per press, in this order: the channel list, then the overlay, then
        // the screen itself.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (sideNavContainer != null && sideNavContainer.getVisibility() == View.VISIBLE) {
                sideNavContainer.setVisibility(View.GONE);
                return true;
            }
            if (playerOverlay != null && playerOverlay.getVisibility() == View.VISIBLE) {
                playerOverlay.setVisibility(View.GONE);
                return true;
            }
            finish();
            return true;
        }

        // While the list is open, other keys go to the default handling so the focused
        // RecyclerView can move between rows and select them.
        if (sideNavContainer != null && sideNavContainer.getVisibility() == View.VISIBLE) {
            return super.onKeyDown(keyCode, event);
        }

        // When the overlay is hidden, the first key only shows it and is consumed, so a press does
        // not act on playback until the controls are visible.
        if (playerOverlay != null && playerOverlay.getVisibility() != View.VISIBLE) {
            playerOverlay.setVisibility(View.VISIBLE);
            return true;
        }

        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                togglePlayPause();
                return true;
            case KeyEvent.KEYCODE_MENU:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                // Unlike toggleChannelList, this always opens the list and does not restart the
                // hide timer on its own, but the call at the top of the method already did.
                if (sideNavContainer != null) {
                    sideNavContainer.setVisibility(View.VISIBLE);
                    RecyclerView rv = findViewById(R.id.rv_player_channels);
                    if (rv != null) rv.requestFocus();
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_UP:
                // Up goes to the previous channel and down to the next, with the same end-of-list
                // limits as the on-screen buttons.
                playPrev();
                return true;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                playNext();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override public void onResume() {
        super.onResume();
        // onPause and onStop release the player, so coming back plays the current channel again.
        if (player == null) playChannel(currentPosition);
    }

    @Override public void onPause() {
        super.onPause();
        // Released as early as pause as well as at stop, so audio stops as soon as the screen
        // loses focus.
        releasePlayer();
    }

    @Override public void onStop() {
        super.onStop();
        releasePlayer();
    }

    @Override public void onDestroy() {
        // Pending number jumps, hides and playback retries would otherwise run after the screen is gone.
        hideHandler.removeCallbacksAndMessages(null);
        releasePlayer();
        super.onDestroy();
    }

    private void hideSystemUI() {
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }
}
