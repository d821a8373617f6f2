/*
 * Robolectric tests for the main channel grid, the player screen and favourites, run against a
 * local HTTP server whose answers depend on the request path. serve() records each request with
 * its headers in a shared static list, and ChannelRulesTest reuses both the server and the list.
 * Test data is written to the Realtime Database paths the app reads, or placed in the DataHolder
 * channel list, before a screen is started through TestSupport. The player tests read the URI of
 * the media item the player is currently on.
 */
package com.prisario.livetv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /** Path, User-Agent and any Referer of every request the server got. */
    static final List<String> requests = new CopyOnWriteArrayList<>();
    private HttpServer server;
    private String base;

    /**
     * /list.m3u is a playlist, /gone a 404, /page JSON, /player.php a page naming /found.m3u8; any
     * other path answers as a video stream.
     */
    static HttpServer serve() throws IOException {
        // The request log is static and shared with ChannelRulesTest, so each new server clears it
        // first; otherwise requests from earlier tests would still count.
        requests.clear();
        // Port 0 lets the operating system pick a free port. Callers read the real port back from
        // getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String referer = exchange.getRequestHeaders().getFirst("Referer");
            // An entry is the path, a space and the User-Agent, followed by a space and the
            // Referer only when that header was sent. Tests match the whole string, so "/list.m3u
            // FeedAgent" also proves that no Referer was sent.
            requests.add(path + " " + exchange.getRequestHeaders().getFirst("User-Agent") + (referer == null ? "" : " " + referer));
            // The local port of the exchange is used, so the playlist and the player page point
            // back at this same server.
            String at = "http://127.0.0.1:" + exchange.getLocalAddress().getPort();
            // The playlist has three entries in the groups Sports, Movies and Sports HD, so a
            // sports filter should keep A and B and drop Skip. /player.php answers with a page
            // that names /found.m3u8, and every other path answers with the body "data".
            byte[] body = (path.equals("/list.m3u") ? "#EXTM3U\n"
                    + "#EXTINF:-1 group-title=\"Sports\",Src A\n" + at + "/a.ts\n"
                    + "#EXTINF:-1 group-title=\"Movies\",Src Skip\n" + at + "/skip.ts\n"
                    + "#EXTINF:-1 group-title=\"Sports HD\",Src B\n" + at + "/b.ts\n"
                    : path.equals("/player.php") ? "src='" + at + "/found.m3u8'" : "data").getBytes();
            // Every path except /page is labelled video/mp2t, including the playlist and 404
            // responses. Only /page looks like something other than a stream.
            exchange.getResponseHeaders().set("Content-Type", path.equals("/page") ? "application/json" : "video/mp2t");
            // The body length is sent up front, and a 404 still carries a body.
            exchange.sendResponseHeaders(path.equals("/gone") ? 404 : 200, body.length);
            exchange.getResponseBody().write(body);
            // Closing the exchange finishes the response. Without it the client would wait for
            // more body.
            exchange.close();
        });
        server.start();
        return server;
    }

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        server = serve();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * The map has the fields of a channel record as it is stored in the database, with the URL
     * pointing at the local server. Every record gets orderIndex 1.
     */
    private Map<String, Object> channel(String name, String category, String path) {
        Map<String, Object> channel = new HashMap<>();
        channel.put("name", name);
        channel.put("category", category);
        channel.put("url", base + path);
        channel.put("orderIndex", 1);
        return channel;
    }

    private void seed(String path, String key, Object value) {
        // Writes the value as a child keyed by key under path, the way the app's settings and
        // channel records are stored.
        FirebaseDatabase.getInstance().getReference(path).child(key).setValue(value);
    }

    /**
     * Only rows that are laid out are read, so the result lists what is on screen, not everything
     * in the adapter.
     */
    static List<String> gridNames(Activity activity, int recyclerId) {
        RecyclerView grid = activity.findViewById(recyclerId);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            names.add(((TextView) grid.getChildAt(i).findViewById(R.id.channel_name)).getText().toString());
        }
        return names;
    }

    @Test
    public void gridListsHomeChannelsAndSourceChannelsAndChipFiltersThem() {
        TestSupport.approvedUser("alice");
        seed("app_settings/home_layout", "h1", channel("Home One", "News", "/home.ts"));
        seed("channels", "c1", channel("Db One", "Sports", "/db.ts"));
        Map<String, Object> source = new HashMap<>();
        source.put("name", "Feed");
        source.put("url", base + "/list.m3u");
        source.put("active", true);
        // This source is hidden from home but shown as its own category, limits its entries with
        // the filter "sports", and sets a User-Agent and an empty Referer.
        source.put("show_in_home", false);
        source.put("show_as_category", true);
        source.put("filter_type", "sports");
        source.put("userAgent", "FeedAgent");
        source.put("referer", "");
        seed("app_settings/m3u_sources", "s1", source);

        MainActivity main = TestSupport.start(MainActivity.class);
        // The playlist download runs in the background, so the test waits before reading the grid.
        TestSupport.idle(1500);
        // Home layout channels come first, then database channels, then source channels. The
        // sports filter keeps both the Sports and Sports HD groups and drops the Movies entry.
        assertEquals(Arrays.asList("Home One", "Db One", "Src A", "Src B"), gridNames(main, R.id.rvChannels));
        // The source's User-Agent is sent, and since the entry has no trailing referer, the empty
        // referer sends no Referer header at all.
        assertTrue(requests.contains("/list.m3u FeedAgent"));

        ViewGroup chips = main.findViewById(R.id.categoryContainer);
        List<String> chipNames = new ArrayList<>();
        for (int i = 0; i < chips.getChildCount(); i++) chipNames.add(((TextView) chips.getChildAt(i)).getText().toString());
        // Chip order: All first, then the categories of the home and database channels, then the
        // source name, because show_as_category is true.
        assertEquals(Arrays.asList("All", "News", "Sports", "Feed"), chipNames);
        // Chip 3 is the source's chip. Selecting it limits the grid to that source's channels and
        // moves the selected state away from All.
        chips.getChildAt(3).performClick();
        TestSupport.idle();
        assertEquals(Arrays.asList("Src A", "Src B"), gridNames(main, R.id.rvChannels));
        assertTrue(chips.getChildAt(3).isSelected());
        assertFalse(chips.getChildAt(0).isSelected());
    }

    @Test
    public void pendingUserIsSentToThePlans() {
        // A user who has signed up but is not approved must be sent to the subscription plans
        // before the grid is set up, which is why the adapter is still null.
        TestSupport.signUp("bob", "secret123");
        MainActivity main = TestSupport.start(MainActivity.class);
        assertEquals(".SubscriptionPlanActivity", TestSupport.nextStarted(main));
        assertTrue(main.isFinishing());
        assertNull(((RecyclerView) main.findViewById(R.id.rvChannels)).getAdapter());
    }

    @Test
    public void noticeShowsInTheBarAndCloses() {
        TestSupport.approvedUser("carol");
        FirebaseDatabase.getInstance().getReference("app_settings/notice").setValue("Maintenance tonight");
        MainActivity main = TestSupport.start(MainActivity.class);
        assertEquals(View.VISIBLE, main.findViewById(R.id.noticeBar).getVisibility());
        assertEquals("Maintenance tonight", ((TextView) main.findViewById(R.id.tvNotice)).getText().toString());
        // Closing the notice hides the whole bar with GONE, not only the text.
        TestSupport.click(main, R.id.btnCloseNotice);
        assertEquals(View.GONE, main.findViewById(R.id.noticeBar).getVisibility());
    }

    @Test
    public void buttonsOpenTheOtherScreensAndSignOut() {
        TestSupport.approvedUser("erin");
        MainActivity main = TestSupport.start(MainActivity.class);
        // Activities started while MainActivity was starting are cleared, so each nextStarted call
        // sees only the screen its button opened.
        shadowOf(main).clearNextStartedActivities();
        // buttons and screens are parallel arrays: the button at index i must open the screen at
        // index i. Logout comes last because it signs the user out.
        int[] buttons = {R.id.btnPlaylists, R.id.btnFavorites, R.id.btnProfile, R.id.btnMusic, R.id.btnLicense, R.id.btnLogout};
        String[] screens = {".PlaylistActivity", ".FavoritesActivity", ".UserProfileActivity", ".MusicActivity",
                ".LicenseActivationActivity", ".LoginActivity"};
        for (int i = 0; i < buttons.length; i++) {
            TestSupport.click(main, buttons[i]);
            assertEquals(screens[i], TestSupport.nextStarted(main));
        }
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    private static String playing(PlayerActivity player) {
        // The player field holds the media player, and the URI of its current media item is what
        // the screen is playing.
        return player.player.getCurrentMediaItem().localConfiguration.uri.toString();
    }

    @Test
    public void playerPlaysTheChosenChannelAndMovesToTheNext() {
        Channel hls = new Channel("Two", "News", base + "/2.m3u8", null);
        // The map is wrapped in a HashMap so the channel holds a map that can be changed; Map.of
        // alone cannot be.
        hls.setHeaders(new HashMap<>(Map.of("Referer", "http://portal.test/")));
        DataHolder.getInstance().setChannelList(new ArrayList<>(Arrays.asList(new Channel("One", "News", base + "/1.ts", null),
                hls, new Channel("Three", "News", base + "/3.ts", null))));
        // Position 1 selects the second channel, "Two", in the DataHolder list.
        PlayerActivity player = TestSupport.start(PlayerActivity.class, new Intent().putExtra("position", 1));
        TestSupport.idle(500);
        assertEquals(base + "/2.m3u8", playing(player));
        // The stream request must carry the channel's Referer and the User-Agent Mozilla/5.0,
        // because this channel sets no User-Agent of its own. The log is passed as the failure
        // message.
        assertTrue(requests.toString(), requests.contains("/2.m3u8 Mozilla/5.0 http://portal.test/"));
        // The title is the position plus one, padded to two digits, then the name in upper case:
        // index 1 becomes "02. TWO".
        assertEquals("02. TWO", ((TextView) player.findViewById(R.id.tv_control_name)).getText().toString());
        TestSupport.click(player, R.id.btn_next_player);
        assertEquals(base + "/3.ts", playing(player));
        assertEquals("03. THREE", ((TextView) player.findViewById(R.id.tv_control_name)).getText().toString());
    }

    @Test
    public void playerPlaysAgainWhenTheScreenComesBack() {
        DataHolder.getInstance().setChannelList(new ArrayList<>(Arrays.asList(new Channel("One", "News", base + "/1.ts", null))));
        ActivityController<PlayerActivity> screen = TestSupport.launch(PlayerActivity.class);
        // Stopping the screen releases the player and sets the field to null. Restarting and
        // resuming must build a new player on the same channel.
        screen.pause().stop();
        assertNull(screen.get().player);
        screen.restart().resume();
        assertEquals(base + "/1.ts", playing(screen.get()));
    }

    @Test
    public void pageLookupsAndNumberJumpsThatEndLateBuildNoPlayer() {
        DataHolder.getInstance().setChannelList(new ArrayList<>(Arrays.asList(new Channel("Page", "News", base + "/player.php?stream=1", null),
                new Channel("One", "News", base + "/1.ts", null), new Channel("Two", "News", base + "/2.ts", null))));
        // The list is Page, One, Two, starting at One. Page's URL points at /player.php, which
        // must be fetched before the stream it names can play.
        ActivityController<PlayerActivity> screen = TestSupport.launch(PlayerActivity.class, new Intent().putExtra("position", 1));
        PlayerActivity player = screen.get();
        // Going back to Page starts the page lookup, and going straight forward returns to One.
        // After the wait One must still be playing, so the lookup that finished late does not
        // switch the player.
        player.findViewById(R.id.btn_prev_player).performClick();
        player.findViewById(R.id.btn_next_player).performClick();
        TestSupport.idle(500);
        assertEquals(base + "/1.ts", playing(player));

        player.findViewById(R.id.btn_prev_player).performClick();
        // A page lookup and a typed channel number are both still pending when the screen is
        // destroyed. After the wait neither may have built a player, so player stays null.
        player.onKeyDown(KeyEvent.KEYCODE_3, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_3));
        screen.pause().stop().destroy();
        TestSupport.idle(1700);
        assertNull(player.player);
    }

    @Test
    public void favouriteIsAddedListedOpenedAndRemoved() {
        TestSupport.approvedUser("dave");
        seed("channels", "c1", channel("Fav One", "News", "/fav.ts"));
        MainActivity main = TestSupport.start(MainActivity.class);
        TestSupport.idle(1000);
        RecyclerView grid = main.findViewById(R.id.rvChannels);
        // The first row is the seeded channel, the only one in the database.
        grid.getChildAt(0).findViewById(R.id.btnFavorite).performClick();
        TestSupport.idle();
        assertEquals(base + "/fav.ts", new FavoriteManager(main).getFavorites().get(0).getUrl());

        FavoritesActivity favorites = TestSupport.start(FavoritesActivity.class);
        assertEquals(Arrays.asList("Fav One"), gridNames(favorites, R.id.recyclerView));
        RecyclerView list = favorites.findViewById(R.id.recyclerView);
        // Opening a favourite starts PlayerActivity with a position into the DataHolder channel
        // list, and that position must resolve to the favourite's URL.
        list.getChildAt(0).performClick();
        Intent next = org.robolectric.Shadows.shadowOf(favorites).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(base + "/fav.ts", DataHolder.getInstance().getChannelList().get(next.getIntExtra("position", -1)).getUrl());

        // Pressing the star again on the favourites screen removes the favourite. The list becomes
        // empty and the empty message is shown.
        list.getChildAt(0).findViewById(R.id.btnFavorite).performClick();
        TestSupport.idle();
        assertTrue(new FavoriteManager(favorites).getFavorites().isEmpty());
        assertEquals(View.VISIBLE, favorites.findViewById(R.id.tvEmpty).getVisibility());
    }
}
