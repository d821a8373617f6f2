/*
 * Robolectric tests that check how Channel values compare, cross a Parcel, are recorded as master
 * records in the DataHolder singleton, and drive the live badge that ChannelAdapter shows on each
 * row. The badge test uses the local HTTP server from MainScreenTest.serve and its shared request
 * log. With that log it checks both the labels shown before and after the probes answer, and how
 * many times each stream URL was fetched.
 */
package com.prisario.livetv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Parcel;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.sun.net.httpserver.HttpServer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChannelRulesTest {

    @Before
    public void setUp() throws Exception {
        // The tests here add master records to the DataHolder singleton, which lives longer than
        // one test, so each test begins from TestSupport.reset.
        TestSupport.reset();
    }

    /**
     * Every channel built here gets the category "News" and a null last argument, so only the name
     * and URL differ between cases.
     */
    private static Channel channel(String name, String url) {
        return new Channel(name, "News", url, null);
    }

    @Test
    public void cleanUrlAndChannelEquality() {
        assertEquals("host.tv/live/news.m3u8", channel("A", " HTTPS://Host.TV/Live/News.m3u8?token=1 ").getCleanUrl());
        assertEquals("host.tv/live", channel("A", "http://host.tv/live/").getCleanUrl());
        assertEquals("host.tv/live", channel("A", "http://host.tv/live/?token=1").getCleanUrl());
        assertEquals("", channel("A", null).getCleanUrl());

        Channel plain = channel("One", "http://host.tv/live/news.m3u8");
        Channel tokened = channel("Other name", "https://HOST.tv/live/news.m3u8?token=9");
        // The names differ and the URLs differ only in scheme, host case and query, so equality
        // and the hash code must come from the cleaned URL and not from the name.
        assertEquals(plain, tokened);
        assertEquals(plain.hashCode(), tokened.hashCode());
        assertNotEquals(plain, channel("One", "http://host.tv/live/sports.m3u8"));

        // These URLs share a long directory prefix and differ only in the last segment. The cases
        // expect them to be equal when the names match ignoring case, and unequal when the names
        // differ. The short a.tv pair with equal names is still expected to be unequal.
        String prefix = "http://cdn.example.com/live/channels/";
        assertEquals(channel("News", prefix + "one.m3u8"), channel("NEWS", prefix + "two.m3u8"));
        assertEquals(channel("News", prefix + "one.m3u8").hashCode(), channel("NEWS", prefix + "two.m3u8").hashCode());
        assertNotEquals(channel("News", prefix + "one.m3u8"), channel("Sports", prefix + "two.m3u8"));
        assertNotEquals(channel("News", "http://a.tv/1"), channel("News", "http://a.tv/2"));
        // equals must return false, not throw, for null and for an object of another type, even a
        // String that holds the same URL.
        assertFalse(plain.equals(null));
        assertFalse(plain.equals("http://host.tv/live/news.m3u8"));
    }

    @Test
    public void channelWithoutHeadersGoesThroughAParcel() {
        Channel sent = channel("News", "http://host.tv/news.m3u8");
        // Null headers are the edge case: the channel is written to the parcel without a header
        // map.
        sent.setHeaders(null);
        Parcel parcel = Parcel.obtain();
        sent.writeToParcel(parcel, 0);
        // The write left the read position at the end of the data, so it is rewound before CREATOR
        // reads the channel back.
        parcel.setDataPosition(0);
        Channel received = Channel.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals("http://host.tv/news.m3u8", received.getUrl());
        // A channel sent without headers must come back with an empty map, not null, so callers
        // can use getHeaders without a null check.
        assertTrue(received.getHeaders().isEmpty());
    }

    @Test
    public void masterChannelPrefersQueryUrlsAndNameLookups() {
        DataHolder holder = DataHolder.getInstance();
        Channel tokened = channel("News", "http://tv.example/news.m3u8?token=1");
        // The tokened record is added first. The URL without a query and the padded name "News "
        // that follow must not replace it, because a record whose URL has a query is kept over one
        // without.
        holder.updateMasterChannel(tokened);
        holder.updateMasterChannel(channel("News ", "https://tv.example/news.m3u8"));
        assertSame(tokened, holder.getMasterChannel("http://tv.example/news.m3u8", null));
        // The name lookup is expected to trim the name and ignore its case, so " NEWS" finds the
        // record stored under "News".
        assertSame(tokened, holder.getMasterChannel(null, " NEWS"));

        Channel newer = channel("News", "http://tv.example/news.m3u8?token=2");
        // A later record with a query does replace an earlier one with a query, so token=2 becomes
        // the master record.
        holder.updateMasterChannel(newer);
        assertSame(newer, holder.getMasterChannel("http://tv.example/news.m3u8", null));

        Channel first = channel("Movies", "http://tv.example/movies.m3u8");
        Channel second = channel("Movies", "http://tv.example/movies.m3u8");
        holder.updateMasterChannel(first);
        // Two records with the same URL and no query: the second one added is the one kept.
        holder.updateMasterChannel(second);
        assertSame(second, holder.getMasterChannel("http://tv.example/movies.m3u8", "movies"));

        // When both arguments are given and the name matches a record, the name wins over the URL.
        // An unknown name falls back to the URL on the next line.
        assertSame(newer, holder.getMasterChannel("http://tv.example/movies.m3u8", "news"));
        assertSame(second, holder.getMasterChannel("http://tv.example/movies.m3u8", "unknown"));

        // A record with a null URL is not found by name either, and an unknown URL with no name
        // gives null.
        holder.updateMasterChannel(channel("Ghost", null));
        assertNull(holder.getMasterChannel(null, "ghost"));
        assertNull(holder.getMasterChannel("http://tv.example/none.m3u8", null));
    }

    private static Map<String, String> badges(RecyclerView grid) {
        // An exact size of 1000 by 10000 is tall enough that the layout manager lays out rows for
        // all seven items, not just the first screenful.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1000, 10000);
        Map<String, String> badges = new HashMap<>();
        // Only rows that are laid out are child views. The map is keyed by channel name, so the
        // names in a list must be unique.
        for (int i = 0; i < grid.getChildCount(); i++) {
            View row = grid.getChildAt(i);
            badges.put(((TextView) row.findViewById(R.id.channel_name)).getText().toString(),
                    ((TextView) row.findViewById(R.id.tvLiveStatus)).getText().toString());
        }
        return badges;
    }

    @Test
    public void liveBadgeProbesUncheckedChannelsAndReusesMasterRecords() throws Exception {
        // The server records the path of every request in MainScreenTest.requests, which is what
        // the final assertion counts.
        HttpServer server = MainScreenTest.serve();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            Channel checked = channel("Checked", base + "/checked.ts");
            // With a last-checked time already set, this channel is not probed on the first bind.
            // Only recheckAll fetches /checked.ts, which is why it appears once in the log.
            checked.setLastCheckedTime(1);
            // This record is never added to the list. It shares the name "Checked" and is marked
            // online, so the row shows LIVE at once, taken from the master record found by that
            // name.
            Channel known = channel("Checked", base + "/elsewhere.ts");
            known.setOnline(true);
            DataHolder.getInstance().updateMasterChannel(known);
            Channel idle = channel("Idle", base + "/idle.ts");
            // With checking turned off, the row shows OFF and is not probed until recheckAll.
            // byDefault is also turned off but is a default channel, so it is still probed on the
            // first bind.
            idle.setChecking(false);
            Channel byDefault = channel("Default", base + "/default.ts");
            byDefault.setChecking(false);
            byDefault.setDefault(true);
            List<Channel> list = new ArrayList<>(Arrays.asList(channel("Live", base + "/live.ts"),
                    channel("Gone", base + "/gone"), channel("Page", base + "/page"), channel("NoUrl", null),
                    checked, idle, byDefault));

            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            RecyclerView grid = new RecyclerView(activity);
            grid.setLayoutManager(new LinearLayoutManager(activity));
            ChannelAdapter adapter = new ChannelAdapter(list, (c, p) -> {});
            grid.setAdapter(adapter);
            // The badges are read straight after the first layout, before any probe answers:
            // channels waiting for a probe show CHECK and a channel without a URL shows OFF.
            Map<String, String> before = badges(grid);
            assertEquals("CHECK", before.get("Live"));
            assertEquals("OFF", before.get("NoUrl"));
            assertEquals("LIVE", before.get("Checked"));
            assertEquals("OFF", before.get("Idle"));

            TestSupport.idle(1500);
            // The probe results are read only when the rows are bound again, so the adapter is
            // told to rebind them.
            adapter.notifyDataSetChanged();
            Map<String, String> after = badges(grid);
            assertEquals("LIVE", after.get("Live"));
            // The server answers /gone with 404 and /page with a JSON content type, and both are
            // expected to count as offline.
            assertEquals("OFF", after.get("Gone"));
            assertEquals("OFF", after.get("Page"));
            assertEquals("LIVE", after.get("Default"));
            assertEquals("OFF", after.get("Idle"));
            // The probe result is also written to the master record, so later lookups by URL see
            // the channel as online.
            assertTrue(DataHolder.getInstance().getMasterChannel(base + "/live.ts", null).isOnline());

            // recheckAll resets every row to CHECK at once, including Idle, which was never probed
            // before.
            adapter.recheckAll();
            Map<String, String> rechecked = badges(grid);
            assertEquals("CHECK", rechecked.get("Live"));
            assertEquals("CHECK", rechecked.get("Idle"));
            TestSupport.idle(500);
            assertEquals("LIVE", badges(grid).get("Live"));
            List<String> paths = new ArrayList<>();
            // Each log entry starts with the path followed by a space and the User-Agent, so the
            // first word is the path. The list is sorted so that the order in which requests
            // arrived does not matter.
            for (String request : MainScreenTest.requests) paths.add(request.split(" ")[0]);
            paths.sort(null);
            // Count trace: on the first bind Live, Gone, Page and Default are fetched once each,
            // and recheckAll fetches all six channels that have a URL. That gives two fetches for
            // those four, one each for Checked and Idle, and none for NoUrl.
            assertEquals(Arrays.asList("/checked.ts", "/default.ts", "/default.ts", "/gone", "/gone", "/idle.ts",
                    "/live.ts", "/live.ts", "/page", "/page"), paths);
        } finally {
            // The server runs outside Robolectric, so it is stopped in the finally block even when
            // an assertion fails.
            server.stop(0);
        }
    }
}
