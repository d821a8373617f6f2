/*
 * Robolectric tests for admin login, the dashboard counters, the user list with its row buttons,
 * options dialog, search and filters, and the subscriptions screen. Data goes straight into the
 * database through set(), which idles after each write, and is read back with field() or read.
 * user() and dated() build user records with a uid, name, status, online flag, creation time and
 * an optional expiry string. Several tests destroy a screen and then write again to check that its
 * values stop changing. Dates are compared as yyyy-MM-dd strings in the default locale, built by
 * date() from today plus an offset.
 */
package com.prisario.livetv;

import static com.prisario.livetv.TestSupport.*;
import static org.junit.Assert.*;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AdminUsersTest {

    @Before
    public void setUp() throws Exception {
        reset();
    }

    @Test
    public void adminLogin() {
        // Creates the admin account and then signs out, so the login has to go through the screen.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("boss@admin.tv", "admin123");
        idle();
        FirebaseAuth.getInstance().signOut();
        AdminLoginActivity login = start(AdminLoginActivity.class);
        // Empty fields are checked in order, email first and then password, and each failure is
        // set as that field's error.
        click(login, R.id.btnAdminLogin);
        assertEquals("Enter email", ((TextView) login.findViewById(R.id.etAdminEmail)).getError());
        type(login, R.id.etAdminEmail, "boss@admin.tv");
        click(login, R.id.btnAdminLogin);
        assertEquals("Enter password", ((TextView) login.findViewById(R.id.etAdminPassword)).getError());
        type(login, R.id.etAdminPassword, "wrong99");
        click(login, R.id.btnAdminLogin);
        // A wrong password starts no activity, keeps the screen open and shows a toast beginning
        // "Login Failed".
        assertNull(nextStarted(login));
        assertFalse(login.isFinishing());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Login Failed"));
        type(login, R.id.etAdminPassword, "admin123");
        click(login, R.id.btnAdminLogin);
        assertEquals(".AdminDashboardActivity", nextStarted(login));
        assertTrue(login.isFinishing());
    }

    @Test
    public void dashboardCounts() {
        Map<String, Object> users = new HashMap<>();
        users.put("a", user("a", "A", "Approved", true));
        users.put("b", user("b", "B", "Trial", false));
        users.put("c", user("c", "C", "Expired", true));
        users.put("d", user("d", "D", "Pending", false));
        // User e's status is lowercase "trial", and the trial counter does not count it: only B
        // makes tvTrialUsers 1.
        users.put("e", user("e", "E", "trial", false));
        set("users", users);
        set("channels/c1/name", "One");
        set("license_keys/K1/status", "active");
        set("license_keys/K2/status", "used");
        ActivityController<AdminDashboardActivity> screen = launch(AdminDashboardActivity.class);
        AdminDashboardActivity dash = screen.get();
        assertEquals("5", text(dash, R.id.tvTotalUsers));
        // Users with isOnline true are a and c, which gives 2. Both license keys count whatever
        // their status.
        assertEquals("2", text(dash, R.id.tvOnlineApps));
        assertEquals("1", text(dash, R.id.tvTrialUsers));
        assertEquals("1", text(dash, R.id.tvExpiredUsers));
        assertEquals("1", text(dash, R.id.tvApprovedUsers));
        assertEquals("1", text(dash, R.id.tvTotalChannels));
        assertEquals("2", text(dash, R.id.tvTotalLicenses));
        set("channels/c2/name", "Two");
        set("users/d/status", "Approved");
        // Writes made after launch update the counters live.
        assertEquals("2", text(dash, R.id.tvTotalChannels));
        assertEquals("2", text(dash, R.id.tvApprovedUsers));
        // After destroy, further writes leave the counters at their old values.
        screen.destroy();
        set("channels/c3/name", "Three");
        set("users/e/status", "Approved");
        assertEquals("2", text(dash, R.id.tvTotalChannels));
        assertEquals("2", text(dash, R.id.tvApprovedUsers));
    }

    @Test
    public void rowButtonsChangeTheUser() {
        String uid = signUp("Alice Row", "secret123");
        signUp("Bob Other", "secret123");
        set("users/" + uid + "/deviceIds", Arrays.asList("dev1", "dev2"));
        AdminUserListActivity list = start(AdminUserListActivity.class);
        // Clicking the first group header hides its user list, and clicking again shows it. "2
        // Users" counts both sign-ups.
        View header = views(list, R.id.groupHeader).get(0);
        assertEquals("2 Users", ((TextView) header.findViewById(R.id.tvGroupCount)).getText().toString());
        header.performClick();
        idle();
        assertEquals(View.GONE, list.findViewById(R.id.rvGroupUsers).getVisibility());
        views(list, R.id.groupHeader).get(0).performClick();
        idle();
        assertEquals(View.VISIBLE, list.findViewById(R.id.rvGroupUsers).getVisibility());

        press(list, "Alice Row", R.id.btnUserApprove);
        assertEquals("Approved", field(uid, "status"));
        // Approve sets the expiry one month from today; Trial then sets it three days from today.
        assertEquals(date(Calendar.MONTH, 1), field(uid, "expiryDate"));
        press(list, "Alice Row", R.id.btnUserTrial);
        assertEquals("Trial", field(uid, "status"));
        assertEquals(date(Calendar.DAY_OF_YEAR, 3), field(uid, "expiryDate"));
        press(list, "Alice Row", R.id.btnUserExpiry);
        // The picker's month is zero-based, so (2031, 4, 9) is saved as 2031-05-09, and choosing a
        // date also marks the user Approved.
        pickDate(2031, 4, 9);
        assertEquals("Approved", field(uid, "status"));
        assertEquals("2031-05-09", field(uid, "expiryDate"));
        press(list, "Alice Row", R.id.btnUserReset);
        // Reset removes deviceIds entirely, so it reads back as null.
        assertNull(field(uid, "deviceIds"));
        press(list, "Alice Row", R.id.btnUserDelete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(read("users/" + uid));
        assertNotNull(row(list, "Bob Other"));
        // After the confirmed delete, only the other user's row is left.
        assertNull(row(list, "Alice Row"));
    }

    @Test
    public void optionsDialogChangesTheUser() {
        String uid = signUp("Carol Menu", "secret123");
        set("users/" + uid + "/deviceIds", Arrays.asList("dev1"));
        AdminUserListActivity list = start(AdminUserListActivity.class);
        // Item 0 toggles the user. A Pending user becomes Approved with type Monthly, and an
        // Approved user goes back to Pending with expiry "Not Active".
        option(list, 0);
        assertEquals("Approved", field(uid, "status"));
        assertEquals("Monthly", field(uid, "subscriptionType"));
        option(list, 0);
        assertEquals("Pending", field(uid, "status"));
        assertEquals("Not Active", field(uid, "expiryDate"));
        option(list, 1);
        assertEquals("Trial", field(uid, "status"));
        assertEquals("Free", field(uid, "subscriptionType"));
        option(list, 2);
        // Month 0 is January, which gives 2030-01-15.
        pickDate(2030, 0, 15);
        assertEquals("2030-01-15", field(uid, "expiryDate"));
        assertEquals("Approved", field(uid, "status"));
        option(list, 3);
        assertNull(field(uid, "deviceIds"));
        option(list, 4);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(read("users/" + uid));
    }

    @Test
    public void autoExpiryAndFilters() {
        Map<String, Object> users = new HashMap<>();
        // The expiry dates are relative to today. The yesterday and two-days-ago entries turn
        // Expired on load, while today's date stays Approved, so a user expires only after the
        // date has passed. A Pending user with "Not Active" is left as it is.
        users.put("old", dated("old", "Old Approved", "Approved", date(Calendar.DAY_OF_YEAR, -1)));
        users.put("today", dated("today", "Last Day", "Approved", date(Calendar.DAY_OF_YEAR, 0)));
        users.put("later", dated("later", "Alice Later", "Approved", date(Calendar.DAY_OF_YEAR, 5)));
        users.put("trial", dated("trial", "Trial Gone", "Trial", date(Calendar.DAY_OF_YEAR, -2)));
        users.put("idle", dated("idle", "Alice Idle", "Pending", "Not Active"));
        set("users", users);
        ActivityController<AdminUserListActivity> screen = launch(AdminUserListActivity.class);
        AdminUserListActivity all = screen.get();
        assertEquals("Expired", field("old", "status"));
        assertEquals("Expired", field("trial", "status"));
        assertEquals("Approved", field("today", "status"));
        assertEquals("Approved", field("later", "status"));
        assertEquals("Pending", field("idle", "status"));
        assertEquals(5, names(all).size());
        // Search ignores surrounding spaces and case, matching the two names that contain Alice.
        // The list order is not part of the check, so the names are sorted first.
        type(all, R.id.etUserSearch, " alice ");
        idle();
        assertEquals(Arrays.asList("Alice Idle", "Alice Later"), sorted(names(all)));
        type(all, R.id.etUserSearch, "");
        idle();
        assertEquals(5, names(all).size());
        screen.destroy();
        Map<String, Object> earlier = dated("new", "Newcomer", "Pending", "Not Active");
        earlier.put("createdAt", 0L);
        set("users/new", earlier);
        // Newcomer is written after the destroy with createdAt 0, and the destroyed screen's
        // adapter must still report a single item.
        assertEquals(1, ((androidx.recyclerview.widget.RecyclerView) all.findViewById(R.id.rvAdminUsers)).getAdapter().getItemCount());

        // The "filter" extra limits the list to Approved users after auto-expiry, and search then
        // narrows within that subset.
        AdminUserListActivity approved = start(AdminUserListActivity.class, new Intent().putExtra("filter", "Approved"));
        assertEquals(Arrays.asList("Alice Later", "Last Day"), sorted(names(approved)));
        type(approved, R.id.etUserSearch, "day");
        idle();
        assertEquals(Arrays.asList("Last Day"), names(approved));
        AdminUserListActivity expired = start(AdminUserListActivity.class, new Intent().putExtra("filter", "Expired"));
        // The Expired filter lists both users that expired automatically when the list loaded.
        assertEquals(Arrays.asList("Old Approved", "Trial Gone"), sorted(names(expired)));
    }

    @Test
    public void dashboardOpensSubscriptionsWhoseEditShowsApprovedUsers() {
        set("users/u1", dated("u1", "Paid Pat", "Approved", date(Calendar.MONTH, 1)));
        set("users/u2", dated("u2", "Waiting Wes", "Pending", "Not Active"));
        AdminDashboardActivity dashboard = start(AdminDashboardActivity.class);
        click(dashboard, R.id.btnSubscriptions);
        assertEquals(".AdminSubscriptionsActivity", nextStarted(dashboard));
        AdminSubscriptionsActivity subs = start(AdminSubscriptionsActivity.class);
        List<View> rows = views(subs, R.id.tvSubName);
        // Subscriptions lists only the Approved user. Its Edit button opens the user list with the
        // Approved filter.
        assertEquals(1, rows.size());
        assertEquals("Paid Pat", ((TextView) rows.get(0)).getText().toString());
        views(subs, R.id.btnEditSub).get(0).performClick();
        Intent edit = org.robolectric.Shadows.shadowOf(subs).getNextStartedActivity();
        assertEquals(AdminUserListActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("Approved", edit.getStringExtra("filter"));
    }

    /**
     * Builds a user record with createdAt set to the current time and no expiry field.
     */
    private static Map<String, Object> user(String uid, String name, String status, boolean online) {
        Map<String, Object> u = new HashMap<>();
        u.put("uid", uid);
        u.put("name", name);
        u.put("status", status);
        u.put("isOnline", online);
        u.put("createdAt", System.currentTimeMillis());
        return u;
    }

    private static Map<String, Object> dated(String uid, String name, String status, String expiry) {
        Map<String, Object> u = user(uid, name, status, false);
        u.put("expiryDate", expiry);
        return u;
    }

    /**
     * Idles after the write so listeners have run before the next assertion.
     */
    private static void set(String path, Object value) {
        FirebaseDatabase.getInstance().getReference(path).setValue(value);
        idle();
    }

    private static Object field(String uid, String name) {
        return read("users/" + uid + "/" + name);
    }

    /**
     * For example, (DAY_OF_YEAR, -1) gives yesterday, and (MONTH, 1) gives the same day next
     * month, with Calendar clamping it when that month is shorter.
     */
    private static String date(int unit, int amount) {
        Calendar cal = Calendar.getInstance();
        cal.add(unit, amount);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(cal.getTime());
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }


    /**
     * Collects the names of attached rows only, in layout order.
     */
    private static List<String> names(android.app.Activity a) {
        List<String> names = new ArrayList<>();
        for (View v : views(a, R.id.tvAdminUserName)) names.add(((TextView) v).getText().toString());
        return names;
    }

    /**
     * Sorts the given list in place and returns that same list.
     */
    private static List<String> sorted(List<String> list) {
        java.util.Collections.sort(list);
        return list;
    }

    /**
     * Returns the grandparent of the matching name view, which the callers use as the row holding
     * the buttons. Returns null when no attached row shows the name.
     */
    private static View row(android.app.Activity a, String name) {
        for (View v : views(a, R.id.tvAdminUserName)) {
            if (name.equals(((TextView) v).getText().toString())) return (View) v.getParent().getParent();
        }
        return null;
    }

    /**
     * Fails with a NullPointerException if no row shows the name.
     */
    private static void press(android.app.Activity a, String name, int button) {
        row(a, name).findViewById(button).performClick();
        idle();
    }

    /**
     * Clicks the first listed user's row, then clicks list item which in the options dialog,
     * passing the index as both position and id.
     */
    private static void option(android.app.Activity a, int which) {
        views(a, R.id.tvAdminUserName).stream().map(v -> (View) v.getParent().getParent()).findFirst().get().performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, which, which);
        idle();
    }

    /**
     * month is zero-based, as in Calendar, so 4 means May.
     */
    private static void pickDate(int year, int month, int day) {
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }
}
