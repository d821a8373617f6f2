/*
 * Robolectric tests that drive the admin screens for plan requests and the notice through their
 * views, then check the database paths those screens write, the toasts they show and how other
 * open activities react. Each test starts from TestSupport.reset(). Data is seeded either through
 * the app's own sign-up and plan screens or by writing plan_requests and app_settings directly,
 * and results are read back with TestSupport.read. The helpers find a request row by its user
 * name, read a TextView's text and press the positive button of the latest dialog.
 */
package com.prisario.livetv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import com.google.firebase.database.FirebaseDatabase;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AdminRequestsTest {

    @Before
    public void setUp() throws Exception {
        // Every test relies on starting from this reset state, for example when it asserts the
        // exact size of plan_requests.
        TestSupport.reset();
    }

    /**
     * Scans only the RecyclerView's attached children, so a row that is not laid out is not found.
     * Throws AssertionError instead of returning null, so a missing row fails the test at the
     * lookup.
     */
    private static View row(AdminPlanRequestsActivity admin, String userName) {
        RecyclerView rv = admin.findViewById(R.id.rvPlanRequests);
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            if (text(row, R.id.tvRequestUserName).equals(userName)) return row;
        }
        throw new AssertionError("no request row of " + userName);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Clicks the positive button of the most recent dialog, then idles so the resulting database
     * write and toast are in place for the next assertion. A dialog must already be open, or the
     * cast or the button lookup fails.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
    }

    @Test
    public void planRequestApprovedOpensTheApp() {
        String uid = TestSupport.signUp("Rahim", "secret123");
        SubscriptionPlanActivity plans = TestSupport.start(SubscriptionPlanActivity.class);
        // The later assertions expect plan2 to be stored as "2 Months", lasting two months.
        TestSupport.click(plans, R.id.plan2);
        TestSupport.click(plans, R.id.btnContinue);
        // Continuing moves on to PaymentActivity and leaves a pending request under the user's id.
        assertEquals(".PaymentActivity", TestSupport.nextStarted(plans));
        assertEquals("pending", TestSupport.read("plan_requests/" + uid + "/status"));

        AdminPlanRequestsActivity admin = TestSupport.start(AdminPlanRequestsActivity.class);
        View row = row(admin, "Rahim");
        assertEquals("2 Months", text(row, R.id.tvRequestPlan));
        assertEquals("2 Month(s)", text(row, R.id.tvRequestMonths));
        // The approval's writes are only checked after an idle.
        row.findViewById(R.id.btnApproveRequest).performClick();
        TestSupport.idle();

        // Expected expiry is today plus two months, formatted as yyyy-MM-dd in the default locale.
        // Calendar clamps the day, so the 31st of a month whose second month after has 30 days
        // comes out as the 30th.
        Calendar expiry = Calendar.getInstance();
        expiry.add(Calendar.MONTH, 2);
        Map<?, ?> user = (Map<?, ?>) TestSupport.read("users/" + uid);
        assertEquals("Approved", user.get("status"));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(expiry.getTime()), user.get("expiryDate"));
        assertEquals("2 Months", user.get("subscriptionType"));
        assertEquals("approved", TestSupport.read("plan_requests/" + uid + "/status"));
        assertEquals("Approved Rahim for 2 Months", ShadowToast.getTextOfLatestToast());
        // The approved row stays in the list, but its approve button is disabled.
        assertFalse(row(admin, "Rahim").findViewById(R.id.btnApproveRequest).isEnabled());

        // The plans screen, still open from earlier, reacts to the approval by starting
        // MainActivity. MainActivity must then stay open and build its channel list.
        assertEquals(".MainActivity", TestSupport.nextStarted(plans));
        MainActivity main = TestSupport.start(MainActivity.class);
        assertFalse(main.isFinishing());
        assertNotNull(((RecyclerView) main.findViewById(R.id.rvChannels)).getAdapter());
    }

    @Test
    public void deleteAndClearAskFirst() {
        // Seeds two pending requests straight into plan_requests with timestamps 1 and 2. u2's
        // larger timestamp is expected in the first row, so the list is shown newest first.
        for (String[] seed : new String[][] {{"u1", "Ann", "1"}, {"u2", "Bob", "2"}}) {
            Map<String, Object> request = new HashMap<>();
            request.put("userId", seed[0]);
            request.put("userName", seed[1]);
            request.put("planName", "1 Month");
            request.put("months", 1);
            request.put("status", "pending");
            request.put("timestamp", Long.parseLong(seed[2]));
            FirebaseDatabase.getInstance().getReference("plan_requests").child(seed[0]).setValue(request);
        }
        AdminPlanRequestsActivity admin = TestSupport.start(AdminPlanRequestsActivity.class);
        assertEquals("Bob", text(((RecyclerView) admin.findViewById(R.id.rvPlanRequests)).getChildAt(0), R.id.tvRequestUserName));
        // Delete only opens a confirmation, and both requests stay in the database until confirm()
        // presses its positive button.
        row(admin, "Ann").findViewById(R.id.btnDeleteRequest).performClick();
        TestSupport.idle();
        assertEquals(2, ((Map<?, ?>) TestSupport.read("plan_requests")).size());
        confirm();
        Map<?, ?> left = (Map<?, ?>) TestSupport.read("plan_requests");
        assertEquals(1, left.size());
        assertTrue(left.containsKey("u2"));
        assertEquals("Request deleted", ShadowToast.getTextOfLatestToast());

        // Clear all also waits for confirmation. It then removes the whole plan_requests node,
        // which reads back as null, and the list shows no rows.
        TestSupport.click(admin, R.id.btnClearAllRequests);
        assertEquals(1, ((Map<?, ?>) TestSupport.read("plan_requests")).size());
        confirm();
        assertNull(TestSupport.read("plan_requests"));
        assertEquals("All requests cleared", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((RecyclerView) admin.findViewById(R.id.rvPlanRequests)).getChildCount());
    }

    @Test
    public void noticeShownOnMainAndHiddenWhenEmpty() {
        // An approved user is set up first so that MainActivity can be started later in the test.
        TestSupport.approvedUser("Karim");
        FirebaseDatabase.getInstance().getReference("app_settings/notice").setValue("Old notice");
        AdminNoticeActivity admin = TestSupport.start(AdminNoticeActivity.class);
        assertEquals("Old notice", text(admin.getWindow().getDecorView(), R.id.etNotice));
        // The surrounding spaces are trimmed before the notice is saved.
        TestSupport.type(admin, R.id.etNotice, " Match tonight ");
        TestSupport.click(admin, R.id.btnUpdateNotice);
        assertEquals("Match tonight", TestSupport.read("app_settings/notice"));
        assertEquals("Notice Updated!", ShadowToast.getTextOfLatestToast());

        MainActivity main = TestSupport.start(MainActivity.class);
        assertEquals(View.VISIBLE, main.findViewById(R.id.noticeBar).getVisibility());
        assertEquals("Match tonight", text(main.getWindow().getDecorView(), R.id.tvNotice));

        // A blank notice hides the bar on the MainActivity that is already running, so that screen
        // must follow later changes to app_settings/notice rather than read it once.
        TestSupport.type(admin, R.id.etNotice, "  ");
        TestSupport.click(admin, R.id.btnUpdateNotice);
        assertEquals(View.GONE, main.findViewById(R.id.noticeBar).getVisibility());
    }
}
