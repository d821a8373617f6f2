/*
 * Robolectric tests for the admin screens that manage playlist sources, browse their channels,
 * send chosen channels to the home layout or the channel list, and reorder the home layout. Each
 * test gets a local HttpServer on a free port. The path /missing.m3u answers 404, and any other
 * path returns a three-entry M3U playlist whose stream URLs point back at the same server, so
 * browsing needs no outside network. Channel database keys are the stream URL with every
 * non-alphanumeric character removed, and key() and the inline replaceAll calls recompute them.
 * The h1500dp qualifier gives a tall screen, so every list row is laid out as a child of its
 * RecyclerView.
 */
package com.prisario.livetv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.firebase.database.FirebaseDatabase;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1500dp")
public class AdminSourcesTest {
    private HttpServer server;
    /**
     * Scheme, host and bound port of the server. It is set only after start(), and the handler
     * reads it at request time, so the playlist body always carries the real port.
     */
    private String base;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        // Port 0 lets the system pick any free port, and a backlog of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            if (exchange.getRequestURI().getPath().equals("/missing.m3u")) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            // Only the first entry has a group-title. Every stream URL is built from base, so the
            // tests can recompute the keys the app derives from it.
            byte[] body = ("#EXTM3U\n#EXTINF:-1 group-title=\"Sport\",Alpha\n" + base + "/a.m3u8\n"
                    + "#EXTINF:-1,Beta\n" + base + "/b.m3u8\n#EXTINF:-1,Gamma\n" + base + "/c.m3u8\n")
                    .getBytes(StandardCharsets.UTF_8);
            // The length sent is the byte count of the UTF-8 body.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        // A delay of 0 stops the server at once after each test.
        server.stop(0);
    }

    /**
     * Returns only attached children, in layout order. The positions used below count headers and
     * source rows as well as channels.
     */
    private static List<View> rows(RecyclerView rv) {
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) rows.add(rv.getChildAt(i));
        return rows;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first search for the first Spinner under a view, used on a dialog whose spinner has no
     * known id. Returns null if there is none.
     */
    private static Spinner findSpinner(View view) {
        if (view instanceof Spinner) return (Spinner) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Spinner found = findSpinner(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Seeds one active source s1 and opens it. Position 1 is that source's row, just after the
     * header at position 0. The longer idle lets the playlist load complete before rows are read.
     */
    private AdminSourceListActivity browse() {
        Map<String, Object> source = new HashMap<>();
        source.put("name", "Local");
        source.put("url", base + "/list.m3u");
        source.put("active", true);
        FirebaseDatabase.getInstance().getReference("app_settings/m3u_sources/s1").setValue(source);
        AdminSourceListActivity admin = TestSupport.start(AdminSourceListActivity.class);
        rows(admin.findViewById(R.id.rvUnifiedAdmin)).get(1).performClick();
        TestSupport.idle(800);
        return admin;
    }

    /**
     * Clicks the selection checkbox of the row at each given position, then idles briefly so the
     * bulk bar and selected count can update.
     */
    private static void tick(AdminSourceListActivity admin, int... positions) {
        for (int position : positions) {
            ((CheckBox) rows(admin.findViewById(R.id.rvUnifiedAdmin)).get(position).findViewById(R.id.cbSelect)).performClick();
        }
        TestSupport.idle(100);
    }

    @Test
    public void sourceAddedThenBrowsed() {
        AdminSourceListActivity admin = TestSupport.start(AdminSourceListActivity.class);
        RecyclerView rv = admin.findViewById(R.id.rvUnifiedAdmin);
        // Row 0 is the header whose add action opens the source dialog.
        rows(rv).get(0).findViewById(R.id.tvHeaderAdd).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.etSourceName)).setText("Local");
        // Saving with a name but no URL must keep the dialog open and write nothing to
        // app_settings/m3u_sources.
        dialog.findViewById(R.id.btnSaveSource).performClick();
        TestSupport.idle();
        assertTrue(dialog.isShowing());
        assertNull(TestSupport.read("app_settings/m3u_sources"));
        ((TextView) dialog.findViewById(R.id.etSourceUrl)).setText(base + "/list.m3u");
        ((TextView) dialog.findViewById(R.id.etUserAgent)).setText("UA");
        ((Spinner) dialog.findViewById(R.id.spinnerFilterType)).setSelection(5);
        ((CheckBox) dialog.findViewById(R.id.cbShowInHome)).setChecked(true);
        dialog.findViewById(R.id.btnSaveSource).performClick();
        TestSupport.idle();
        assertFalse(dialog.isShowing());
        Map<?, ?> sources = (Map<?, ?>) TestSupport.read("app_settings/m3u_sources");
        assertEquals(1, sources.size());
        Map<?, ?> saved = (Map<?, ?>) sources.values().iterator().next();
        assertEquals(base + "/list.m3u", saved.get("url"));
        assertEquals("Local", saved.get("name"));
        assertEquals("UA", saved.get("userAgent"));
        assertEquals(true, saved.get("active"));

        List<View> before = rows(rv);
        // Three rows: the list header, the new source, and a section header at position 2 that
        // changes with the mode.
        assertEquals(3, before.size());
        assertEquals("Local", text(before.get(1), R.id.tvItemSourceName));
        before.get(1).performClick();
        TestSupport.idle(800);
        List<View> after = rows(rv);
        // Browsing puts the three playlist entries at positions 3 to 5 under this header, and
        // hides its clear action.
        assertEquals("Browsing (3)", text(after.get(2), R.id.tvHeaderTitle));
        assertEquals(View.GONE, after.get(2).findViewById(R.id.tvHeaderClear).getVisibility());
        assertEquals("Alpha", text(after.get(3), R.id.tvChannelName));
        assertEquals("Gamma", text(after.get(5), R.id.tvChannelName));

        // An edit that changes only the URL keeps the filter and boxes; the broken URL then fails
        // to load and the screen goes back to the home list.
        after.get(1).findViewById(R.id.btnEditSource).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        ((TextView) edit.findViewById(R.id.etSourceUrl)).setText(base + "/missing.m3u");
        edit.findViewById(R.id.btnSaveSource).performClick();
        TestSupport.idle();
        Map<?, ?> edited = (Map<?, ?>) ((Map<?, ?>) TestSupport.read("app_settings/m3u_sources")).values().iterator().next();
        assertEquals(base + "/missing.m3u", edited.get("url"));
        // filter_type and show_in_home keep their values from the first save. show_as_category
        // reads false because it was never checked.
        assertEquals("news", edited.get("filter_type"));
        assertEquals(true, edited.get("show_in_home"));
        assertEquals(false, edited.get("show_as_category"));
        rows(rv).get(1).performClick();
        TestSupport.idle(800);
        // After the failed load, the section header goes back to the home list, which is empty
        // here.
        assertEquals("Playlist load failed", ShadowToast.getTextOfLatestToast());
        assertEquals("Home (0)", text(rows(rv).get(2), R.id.tvHeaderTitle));
    }

    @Test
    public void bulkAddToHomeThenPublish() {
        AdminSourceListActivity admin = browse();
        // Positions 3 and 4 are the first two channels, Alpha and Beta, under the Browsing header.
        tick(admin, 3, 4);
        assertEquals(View.VISIBLE, admin.findViewById(R.id.bulkActionBar).getVisibility());
        assertEquals("2 selected", ((TextView) admin.findViewById(R.id.tvSelectedCount)).getText().toString());
        TestSupport.click(admin, R.id.btnBulkAddHome);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        Spinner spinner = findSpinner(dialog.getWindow().getDecorView());
        // Index 1 of the dialog's category spinner is stored as "Sports", as the check on Alpha's
        // category shows.
        spinner.setSelection(1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertEquals("2 channels added!", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, admin.findViewById(R.id.bulkActionBar).getVisibility());
        Map<?, ?> home = (Map<?, ?>) TestSupport.read("app_settings/home_layout");
        assertEquals(2, home.size());
        Map<?, ?> alpha = (Map<?, ?>) home.get((base + "/a.m3u8").replaceAll("[^a-zA-Z0-9]", ""));
        assertEquals("Alpha", alpha.get("name"));
        assertEquals("Sports", alpha.get("category"));
        assertNotNull(home.get((base + "/b.m3u8").replaceAll("[^a-zA-Z0-9]", "")));
        // Adding to home writes only home_layout; channels stays empty until a publish.
        assertNull(TestSupport.read("channels"));

        // The count of one published channel shows the earlier selection was cleared, so only
        // Gamma is selected. Publish needs no dialog. It writes to channels with category All and
        // both flags true, and leaves home_layout at its two entries.
        tick(admin, 5);
        TestSupport.click(admin, R.id.btnBulkPublish);
        Map<?, ?> published = (Map<?, ?>) TestSupport.read("channels");
        assertEquals(1, published.size());
        Map<?, ?> gamma = (Map<?, ?>) published.get((base + "/c.m3u8").replaceAll("[^a-zA-Z0-9]", ""));
        assertEquals("Gamma", gamma.get("name"));
        assertEquals("All", gamma.get("category"));
        assertEquals(true, gamma.get("isDefault"));
        assertEquals(true, gamma.get("showInHome"));
        assertEquals("1 Channels Published to Home!", ShadowToast.getTextOfLatestToast());
        assertEquals(2, ((Map<?, ?>) TestSupport.read("app_settings/home_layout")).size());
    }

    @Test
    public void homeOrderSavedAfterDragAndRemove() {
        String[] names = {"One", "Two", "Three"};
        for (int i = 0; i < 3; i++) {
            // Three home entries with orderIndex 0, 1 and 2, each stored under its derived key.
            Channel channel = new Channel(names[i], "All", base + "/" + i + ".m3u8", null);
            channel.setOrderIndex(i);
            FirebaseDatabase.getInstance().getReference("app_settings/home_layout").child(key(i)).setValue(channel);
        }
        // A controller is kept so the screen can be destroyed near the end of the test.
        ActivityController<AdminHomePreviewActivity> controller = TestSupport.launch(AdminHomePreviewActivity.class);
        AdminHomePreviewActivity preview = controller.get();
        RecyclerView rv = preview.findViewById(R.id.rvHomePreview);
        List<View> rows = rows(rv);
        assertEquals("3 Channels", ((TextView) preview.findViewById(R.id.tvHomeCount)).getText().toString());
        assertEquals("One", text(rows.get(0), R.id.channel_name));

        View first = rows.get(0);
        // The drag starts at the centre of the first row and ends at the bottom edge of the third,
        // moving 10 pixels per event.
        float x = first.getWidth() / 2f, y = first.getTop() + first.getHeight() / 2f;
        float to = rows.get(2).getBottom();
        long down = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // The pause after ACTION_DOWN comes before any move, so a drag that waits for a long press
        // has time to begin.
        TestSupport.idle(800);
        for (float at = y; at <= to; at += 10) {
            rv.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, at, 0));
            TestSupport.idle(20);
        }
        rv.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, to, 0));
        TestSupport.idle(800);
        assertEquals("Order Saved", ShadowToast.getTextOfLatestToast());
        // Moving One from first to last gives One 2, Two 0 and Three 1, because each row it passed
        // shifts up by one.
        assertEquals(2L, TestSupport.read("app_settings/home_layout/" + key(0) + "/orderIndex"));
        assertEquals(0L, TestSupport.read("app_settings/home_layout/" + key(1) + "/orderIndex"));
        assertEquals(1L, TestSupport.read("app_settings/home_layout/" + key(2) + "/orderIndex"));

        // Row 0 is now Two. Clicking it asks first, and the entry stays in the database until the
        // positive button is pressed.
        rows(rv).get(0).performClick();
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(TestSupport.read("app_settings/home_layout/" + key(1)));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertNull(TestSupport.read("app_settings/home_layout/" + key(1)));
        assertEquals("Removed from Home", ShadowToast.getTextOfLatestToast());
        assertEquals("2 Channels", ((TextView) preview.findViewById(R.id.tvHomeCount)).getText().toString());
        // With Two removed and One last, Three is now at the top.
        assertEquals("Three", text(rows(rv).get(0), R.id.channel_name));
        // Once the screen is destroyed, a new home_layout entry must leave its count at 2, so the
        // screen stops following database changes when it is destroyed.
        controller.destroy();
        FirebaseDatabase.getInstance().getReference("app_settings/home_layout/late").setValue(new Channel("Late", "All", base + "/late.m3u8", null));
        TestSupport.idle();
        assertEquals("2 Channels", ((TextView) preview.findViewById(R.id.tvHomeCount)).getText().toString());
    }

    private String key(int i) {
        return (base + "/" + i + ".m3u8").replaceAll("[^a-zA-Z0-9]", "");
    }
}
