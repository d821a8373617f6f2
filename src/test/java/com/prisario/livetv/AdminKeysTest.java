/*
 * Robolectric tests that drive the admin channel, licence key and trial key screens through their
 * views and dialogs, then check what read returns for the stored paths. A loopback HttpServer has
 * a handler only for /live.m3u8, and other paths get its 404, so the form's URL check is expected
 * to report the first as online and any other as offline. setUp calls reset before each test and
 * starts the server, and tearDown stops it.
 */
package com.prisario.livetv;

import static com.prisario.livetv.TestSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AdminKeysTest {
    private HttpServer server;
    private String base;

    @Before
    public void setUp() throws Exception {
        reset();
        // Port 0 lets the system pick a free port, so base is built from the actual port after
        // start.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/live.m3u8", x -> {
            x.getResponseHeaders().set("Content-Type", "application/vnd.apple.mpegurl");
            // The length 7 matches the seven bytes of the marker written next.
            x.sendResponseHeaders(200, 7);
            x.getResponseBody().write("#EXTM3U".getBytes());
            x.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Adds a channel through the dialog with both URL checks, edits it, deletes it, then writes a
     * channel after destroy to show the list no longer updates.
     */
    @Test
    public void channelAddEditDelete() {
        ActivityController<AdminChannelListActivity> controller = launch(AdminChannelListActivity.class);
        AdminChannelListActivity screen = controller.get();
        click(screen, R.id.fabAddChannel);
        Dialog form = ShadowDialog.getLatestDialog();
        fill(form, R.id.etChanName, "Star News");
        fill(form, R.id.etChanUrl, base + "/live.m3u8");
        fill(form, R.id.etChanCat, "News");
        fill(form, R.id.etUserAgent, "AgentX");
        // The check contacts the local server, so the toast is polled with waitToast instead of
        // asserted at once.
        form.findViewById(R.id.btnCheckUrl).performClick();
        waitToast("Channel is online");
        fill(form, R.id.etChanUrl, base + "/gone.m3u8");
        form.findViewById(R.id.btnCheckUrl).performClick();
        waitToast("Channel is offline");
        fill(form, R.id.etChanUrl, base + "/live.m3u8");
        form.findViewById(R.id.btnSave).performClick();
        idle();
        assertFalse(form.isShowing());
        Map<?, ?> saved = only();
        assertEquals("Star News", saved.get("name"));
        assertEquals("News", saved.get("category"));
        assertEquals(base + "/live.m3u8", saved.get("url"));
        assertEquals("AgentX", ((Map<?, ?>) saved.get("headers")).get("User-Agent"));

        // Item 0 of the row's option list opens the edit dialog, prefilled with the stored user
        // agent.
        choose(screen, "Star News", 0);
        Dialog edit = ShadowDialog.getLatestDialog();
        assertEquals("AgentX", ((EditText) edit.findViewById(R.id.etUserAgent)).getText().toString());
        fill(edit, R.id.etChanName, "Star News HD");
        fill(edit, R.id.etChanUrl, base + "/live.m3u8?hd=1");
        edit.findViewById(R.id.btnSave).performClick();
        idle();
        Map<?, ?> edited = only();
        assertEquals("Star News HD", edited.get("name"));
        assertEquals(base + "/live.m3u8?hd=1", edited.get("url"));

        // Item 1 asks for confirmation, and its positive button deletes, after which the channels
        // path reads null.
        choose(screen, "Star News HD", 1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(read("channels"));
        assertTrue(texts(screen, R.id.channel_name).isEmpty());
        controller.destroy();
        com.google.firebase.database.FirebaseDatabase.getInstance().getReference("channels/late")
                .setValue(new Channel("Late", "News", base + "/late.m3u8", ""));
        idle();
        assertEquals(0, ((androidx.recyclerview.widget.RecyclerView) screen.findViewById(R.id.rvAdminChannels)).getAdapter().getItemCount());
    }

    @Test
    public void licenceKeyGeneration() {
        AdminLicenseActivity admin = start(AdminLicenseActivity.class);
        // Empty, zero and negative month counts must each set an error on the field and write no
        // key.
        for (String bad : new String[] {"", "0", "-2"}) {
            type(admin, R.id.etDurationMonths, bad);
            click(admin, R.id.btnGenerateKey);
            assertNotNull(((EditText) admin.findViewById(R.id.etDurationMonths)).getError());
        }
        assertNull(read("license_keys"));
        // A count of 6 writes exactly one key with status active and durationMonths read back as
        // the Long 6, and the list shows that key.
        type(admin, R.id.etDurationMonths, "6");
        click(admin, R.id.btnGenerateKey);
        Map<?, ?> keys = (Map<?, ?>) read("license_keys");
        assertEquals(1, keys.size());
        String key = (String) keys.keySet().iterator().next();
        Map<?, ?> data = (Map<?, ?>) keys.get(key);
        assertEquals("active", data.get("status"));
        assertEquals(6L, data.get("durationMonths"));
        assertEquals(List.of(key), texts(admin, R.id.tvLicenseKey));
        assertEquals(List.of("6 Month(s)"), texts(admin, R.id.tvKeyDuration));
        assertEquals(List.of("active"), texts(admin, R.id.tvKeyStatus));
        admin.findViewById(R.id.btnCopyKey).performClick();
        assertEquals(key, clipboard());
    }

    @Test
    public void trialKeyGenerationAndRedeem() {
        // A month key is seeded first, so the single-item list asserted below shows that the trial
        // screen lists only the generated key.
        com.google.firebase.database.FirebaseDatabase.getInstance().getReference("license_keys/MONTHKEY")
                .setValue(Map.of("status", "active", "durationMonths", 1));
        String uid = signUp("Trial User", "secret123");
        AdminTrialLicenseActivity admin = start(AdminTrialLicenseActivity.class);
        click(admin, R.id.btnGenerateTrialKey);
        String key = ((TextView) admin.findViewById(R.id.tvGeneratedTrialKey)).getText().toString();
        assertEquals(key, clipboard());
        Map<?, ?> data = (Map<?, ?>) read("license_keys/" + key);
        assertEquals("active", data.get("status"));
        assertEquals(3L, data.get("durationDays"));
        assertEquals(List.of(key), texts(admin, R.id.tvLicenseKey));
        assertEquals(List.of("3 Days"), texts(admin, R.id.tvKeyDuration));

        // Redeeming must set the user's expiryDate to today plus three days, formatted yyyy-MM-dd
        // in the default locale.
        LicenseActivationActivity redeem = start(LicenseActivationActivity.class);
        type(redeem, R.id.et_license_key, key);
        click(redeem, R.id.btn_activate);
        java.util.Calendar cal = java.util.Calendar.getInstance();
        cal.add(java.util.Calendar.DAY_OF_YEAR, 3);
        assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.getDefault()).format(cal.getTime()),
                read("users/" + uid + "/expiryDate"));
        // The admin screen, still open, must then show the redeemer's uid on the key row.
        idle();
        assertEquals(List.of("Used by: " + uid), texts(admin, R.id.tvKeyUsedBy));
    }

    private static void fill(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    /**
     * Runs up to 50 rounds of idle(100) until the latest toast matches, then asserts, so a missing
     * toast fails showing the last seen text.
     */
    private static void waitToast(String expected) {
        for (int i = 0; i < 50 && !expected.equals(ShadowToast.getTextOfLatestToast()); i++) idle(100);
        assertEquals(expected, ShadowToast.getTextOfLatestToast());
    }

    private static Map<?, ?> only() {
        Map<?, ?> channels = (Map<?, ?>) read("channels");
        assertEquals(1, channels.size());
        return (Map<?, ?>) channels.values().iterator().next();
    }

    /**
     * Takes the last row whose channel_name text equals name, walks up to its channel_container,
     * clicks it, and picks item from the dialog list.
     */
    private static void choose(Activity screen, String name, int item) {
        idle();
        View row = null;
        for (View v : views(screen, R.id.channel_name)) {
            if (name.equals(((TextView) v).getText().toString())) row = v;
        }
        assertNotNull("no row " + name, row);
        while (row.getId() != R.id.channel_container) row = (View) row.getParent();
        row.performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, item);
        idle();
    }

    /**
     * Returns the first clip item's text and throws if nothing was copied.
     */
    private static String clipboard() {
        ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        return cm.getPrimaryClip().getItemAt(0).getText().toString();
    }

    private static List<String> texts(Activity a, int id) {
        List<String> texts = new ArrayList<>();
        for (View v : views(a, id)) texts.add(((TextView) v).getText().toString());
        return texts;
    }

}
