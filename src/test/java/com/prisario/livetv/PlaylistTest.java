/*
 * Robolectric tests for user playlists: adding, renaming and opening a playlist, searching its
 * channels, starring and playing them, M3U parsing, and how FavoriteManager keeps duplicates out.
 * The playlist file is served at /list.m3u by a local HTTP server. Its entries point back at the
 * same server and include several lines the parser must skip.
 */
package com.prisario.livetv;

import static com.prisario.livetv.TestSupport.click;
import static com.prisario.livetv.TestSupport.idle;
import static com.prisario.livetv.TestSupport.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {
    private HttpServer server;
    private String base;

    /**
     * The playlist holds lines the parser must skip: a URL before any #EXTINF, a user-agent option
     * before any entry, a comment, a blank line and a final entry with no URL. Two channels
     * remain, and the second uses CRLF endings with a comma inside its quoted group title.
     */
    private static String m3u(String base) {
        return "#EXTM3U\n"
                + base + "/orphan.m3u8\n"
                + "#EXTVLCOPT:http-user-agent=Stray\n"
                + "#EXTINF:-1 tvg-id=\"n\" tvg-logo=\"" + base + "/logo.png\" group-title=\"News\",News 24\n"
                + "#EXTVLCOPT:http-user-agent=UA/1\n"
                + "#EXTVLCOPT:http-referrer=http://ref/\n"
                + "# a comment\n\n"
                + base + "/news.m3u8\n"
                + "#EXTINF:-1 group-title=\"Sport, Live\",Sports HD\r\n"
                + base + "/sports.m3u8\r\n"
                + "#EXTINF:-1,No URL\n";
    }

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // Only /list.m3u has a context. The body is built from base, so its URLs point at this
        // same server.
        server.createContext("/list.m3u", ex -> {
            byte[] body = m3u(base).getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private static AlertDialog dialog() {
        // The short wait lets a dialog that was just asked for appear, so the latest dialog is the
        // one the last click opened.
        idle(100);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static RecyclerView loaded(PlaylistChannelsActivity activity, int rows) {
        RecyclerView rv = activity.findViewById(R.id.rvPlaylistChannels);
        // The playlist loads in the background, so the helper waits up to 100 rounds of 50 ms for
        // the row count and then asserts it.
        for (int i = 0; i < 100 && rv.getChildCount() != rows; i++) idle(50);
        assertEquals(rows, rv.getChildCount());
        return rv;
    }

    private PlaylistChannelsActivity openChannels(String url) {
        return start(PlaylistChannelsActivity.class, new Intent()
                .putExtra("playlist_name", "Mine").putExtra("playlist_url", url));
    }

    @Test
    public void addRenameOpenSearchAndUnreachable() {
        PlaylistActivity screen = start(PlaylistActivity.class);
        click(screen, R.id.btnPlaylistAdd);
        AlertDialog add = dialog();
        ((EditText) add.findViewById(R.id.etPlaylistName)).setText("Mine");
        // Saving with only a name sets an error on the URL field and keeps the dialog open.
        add.findViewById(R.id.btnPlaylistSave).performClick();
        assertNotNull(((EditText) add.findViewById(R.id.etPlaylistUrl)).getError());
        assertTrue(add.isShowing());
        ((EditText) add.findViewById(R.id.etPlaylistUrl)).setText(base + "/list.m3u");
        // With both fields filled, the save closes the dialog.
        add.findViewById(R.id.btnPlaylistSave).performClick();
        idle();
        assertFalse(add.isShowing());

        RecyclerView rows = screen.findViewById(R.id.rvPlaylists);
        rows.getChildAt(0).findViewById(R.id.btnPlaylistOptions).performClick();
        // The options menu's edit action opens the same form filled with the stored playlist.
        dialog().findViewById(R.id.btnPlaylistEdit).performClick();
        AlertDialog edit = dialog();
        assertEquals(base + "/list.m3u", text(edit.findViewById(R.id.etPlaylistUrl)));
        ((EditText) edit.findViewById(R.id.etPlaylistName)).setText("Renamed");
        edit.findViewById(R.id.btnPlaylistSave).performClick();

        // A fresh PlaylistActivity shows the new name, so the rename was saved and not only shown
        // on screen.
        PlaylistActivity again = start(PlaylistActivity.class);
        View row = ((RecyclerView) again.findViewById(R.id.rvPlaylists)).getChildAt(0);
        assertEquals("Renamed", text(row.findViewById(R.id.tvPlaylistName)));
        row.performClick();
        // The intent from the row click is started by hand, because Robolectric only records
        // started activities.
        PlaylistChannelsActivity channels = start(PlaylistChannelsActivity.class, shadowOf(again).getNextStartedActivity());
        assertEquals("Renamed", text(channels.findViewById(R.id.tvPlaylistChannelsTitle)));
        // Two rows, because the parser drops the orphan URL and the entry with no URL.
        RecyclerView grid = loaded(channels, 2);
        assertEquals("News 24", text(grid.getChildAt(0).findViewById(R.id.channel_name)));
        assertEquals("Sports HD", text(grid.getChildAt(1).findViewById(R.id.channel_name)));

        click(channels, R.id.btnPlaylistSearch);
        ((EditText) channels.findViewById(R.id.etPlaylistSearch)).setText("SPORT");
        idle();
        // The search ignores case, so "SPORT" matches only "Sports HD".
        assertEquals(1, grid.getAdapter().getItemCount());
        assertEquals("Sports HD", text(grid.getChildAt(0).findViewById(R.id.channel_name)));

        // With the server stopped, a new load must fail: it shows a status message and leaves the
        // adapter empty.
        server.stop(0);
        PlaylistChannelsActivity failed = openChannels(base + "/list.m3u");
        TextView status = failed.findViewById(R.id.tvPlaylistChannelsStatus);
        for (int i = 0; i < 100 && status.getVisibility() != View.VISIBLE; i++) idle(50);
        assertTrue(status.getText().toString().startsWith("Could not load the playlist"));
        assertEquals(0, ((RecyclerView) failed.findViewById(R.id.rvPlaylistChannels)).getAdapter().getItemCount());
    }

    @Test
    public void starAndPlayFromPlaylist() {
        PlaylistChannelsActivity channels = openChannels(base + "/list.m3u");
        RecyclerView grid = loaded(channels, 2);
        click(channels, R.id.btnPlaylistSearch);
        ((EditText) channels.findViewById(R.id.etPlaylistSearch)).setText("sports");
        idle();
        grid.getChildAt(0).findViewById(R.id.btnFavorite).performClick();
        // The star saves the channel straight away; a new FavoriteManager reads it back with the
        // full group title as the category.
        List<Channel> favorites = new FavoriteManager(channels).getFavorites();
        assertEquals(1, favorites.size());
        assertEquals("Sport, Live", favorites.get(0).getCategory());
        assertEquals(base + "/sports.m3u8", favorites.get(0).getUrl());

        grid.getChildAt(0).performClick();
        Intent play = shadowOf(channels).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        // The position indexes the DataHolder channel list that the playlist screen put in place,
        // and must land on "Sports HD".
        int position = play.getIntExtra("position", -1);
        assertEquals("Sports HD", DataHolder.getInstance().getChannelList().get(position).getName());

        idle();
        grid.getChildAt(0).findViewById(R.id.btnFavorite).performClick();
        // Pressing the star a second time removes the favourite, looked up by its URL.
        assertFalse(new FavoriteManager(channels).isFavorite(base + "/sports.m3u8"));
    }

    @Test
    public void m3uAttributesHeadersAndSkippedLines() {
        List<Channel> list = M3uLoader.parseM3U(m3u("http://h"));
        assertEquals(2, list.size());
        Channel news = list.get(0);
        assertEquals("News 24", news.getName());
        assertEquals("http://h/logo.png", news.getLogoUrl());
        assertEquals("News", news.getCategory());
        assertEquals("http://h/news.m3u8", news.getUrl());
        // The options in front of this entry become headers, with http-referrer stored under
        // "Referer". The stray user-agent before the first entry is not applied to it.
        assertEquals(Map.of("User-Agent", "UA/1", "Referer", "http://ref/"), news.getHeaders());
        Channel sports = list.get(1);
        assertEquals("Sports HD", sports.getName());
        assertEquals("Sport, Live", sports.getCategory());
        // An entry without a tvg-logo gets a null logo and an empty header map.
        assertNull(sports.getLogoUrl());
        assertEquals("http://h/sports.m3u8", sports.getUrl());
        assertTrue(sports.getHeaders().isEmpty());
    }

    @Test
    public void favoriteDuplicatesKeepOneAndRemove() {
        FavoriteManager favorites = new FavoriteManager(RuntimeEnvironment.getApplication());
        favorites.addFavorite(new Channel("A", "News", "http://h/a", null));
        // Same URL, different name and category: the earlier favourite is kept and the later one
        // is dropped, so two entries remain and the first is still named "A".
        favorites.addFavorite(new Channel("A again", "Other", "http://h/a", null));
        favorites.addFavorite(new Channel("B", "News", "http://h/b", null));
        List<Channel> stored = new FavoriteManager(RuntimeEnvironment.getApplication()).getFavorites();
        assertEquals(2, stored.size());
        assertEquals("A", stored.get(0).getName());

        // The two removals differ only in name. Together they must leave the a URL unmarked and b
        // still a favourite.
        favorites.removeFavorite(new Channel("renamed", null, "http://h/a", null));
        favorites.removeFavorite(new Channel("A", null, "http://h/a", null));
        assertFalse(favorites.isFavorite("http://h/a"));
        assertTrue(favorites.isFavorite("http://h/b"));
    }
}
