/*
 * Drives the user's own screens end to end under Robolectric. Each test resets the process-wide
 * backends, then signs a user up through TestSupport, and for an approved user also redeems an
 * admin key. It taps the real buttons and checks the toasts, the started intents and the in-memory
 * database as read back with read(). The helpers below wrap steps several tests share. fresh
 * starts a screen and drops whatever its start-up launched, so nextStarted reports only what a tap
 * opened. trialKey and redeemOnPlans go through the admin trial screen and the plans screen.
 */
package com.prisario.livetv;

import static com.prisario.livetv.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserAccountTest {

    @Before
    public void setUp() throws Exception {
        // The auth, database, storage and channel holders are static singletons that outlive a
        // test in the same process. Without this reset, an earlier test's user would still be
        // signed in and its names and keys would still be taken.
        reset();
    }

    /**
     * Builds the expiry string the app is expected to store, as yyyy-MM-dd in the default locale.
     * It adds the amount to today's Calendar, so amount 1 with Calendar.MONTH means one month from
     * today and -1 with DAY_OF_YEAR means yesterday.
     */
    private static String inDays(int field, int amount) {
        Calendar cal = Calendar.getInstance();
        cal.add(field, amount);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(cal.getTime());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static <T extends Activity> T fresh(Class<T> type) {
        T activity = start(type);
        // A screen may start another activity while it is being created. Without clearing,
        // nextStarted would return that intent instead of the one the later tap caused.
        shadowOf(activity).clearNextStartedActivities();
        return activity;
    }

    private static String trialKey() {
        AdminTrialLicenseActivity admin = start(AdminTrialLicenseActivity.class);
        click(admin, R.id.btnGenerateTrialKey);
        // The key is taken from the screen's text view. click has already idled, so the generated
        // key has been posted back and shown by then.
        return text(admin, R.id.tvGeneratedTrialKey);
    }

    private static void redeemOnPlans(String key) {
        SubscriptionPlanActivity plans = fresh(SubscriptionPlanActivity.class);
        type(plans, R.id.etKey, key);
        click(plans, R.id.btnRedeem);
        // A refused redemption must open no screen and must re-enable the button so the user can
        // try again. Callers check the toast themselves afterwards.
        assertNull(nextStarted(plans));
        assertTrue(plans.findViewById(R.id.btnRedeem).isEnabled());
    }

    @Test
    public void pickedPlanIsRequestedAndContactNamesIt() throws Exception {
        String uid = signUp("Cara", "secret123");
        SubscriptionPlanActivity plans = fresh(SubscriptionPlanActivity.class);
        click(plans, R.id.plan2);
        click(plans, R.id.btnContact);
        Intent contact = shadowOf(plans).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, contact.getAction());
        // The chosen plan's text sits inside the data URI in encoded form, so it is decoded before
        // the substring check.
        assertTrue(URLDecoder.decode(contact.getDataString(), "UTF-8").contains("purchase 2 Months for"));

        click(plans, R.id.btnContinue);
        Map<?, ?> request = (Map<?, ?>) read("plan_requests/" + uid);
        assertEquals(uid, request.get("userId"));
        assertEquals("Cara", request.get("userName"));
        assertEquals("2 Months", request.get("planName"));
        // The months count is compared through Number because the database can hand back a whole
        // number as a Long rather than an Integer.
        assertEquals(2, ((Number) request.get("months")).intValue());
        assertEquals("pending", request.get("status"));
        Intent payment = shadowOf(plans).getNextStartedActivity();
        assertEquals(PaymentActivity.class.getName(), payment.getComponent().getClassName());
        // plan2 is the 2-month plan, and its price must reach PaymentActivity as the planPrice
        // extra.
        assertEquals("৳200", payment.getStringExtra("planPrice"));
    }

    @Test
    public void plansScreenRedeemsAdminKeyOnceAndRefusesTrialKey() {
        String uid = approvedUser("Dev");
        Map<?, ?> user = (Map<?, ?>) read("users/" + uid);
        assertEquals("Approved", user.get("status"));
        // Redeeming a 1-month admin key sets the expiry to one month from today. It also marks the
        // key used, with this user's uid.
        assertEquals(inDays(Calendar.MONTH, 1), user.get("expiryDate"));
        String key = (String) user.get("licenseKey");
        assertEquals("used", read("license_keys/" + key + "/status"));
        assertEquals(uid, read("license_keys/" + key + "/usedBy"));

        // A second, still Pending user tries the key the first user already redeemed, then a trial
        // key. Both are refused on the plans screen, and the user's status stays Pending.
        String other = signUp("Eve", "secret123");
        redeemOnPlans(key);
        assertEquals("Key already used or expired.", ShadowToast.getTextOfLatestToast());
        redeemOnPlans(trialKey());
        assertEquals("Invalid key duration.", ShadowToast.getTextOfLatestToast());
        assertEquals("Pending", read("users/" + other + "/status"));
    }

    @Test
    public void licenceScreenRedeemsTrialKey() {
        String uid = signUp("Finn", "secret123");
        String key = trialKey();
        LicenseActivationActivity licence = fresh(LicenseActivationActivity.class);
        type(licence, R.id.et_license_key, key);
        click(licence, R.id.btn_activate);
        // The licence activation screen, unlike the plans screen, accepts a trial key and grants 3
        // days.
        assertEquals("Account Activated Successfully for 3 Days!", ShadowToast.getTextOfLatestToast());
        assertEquals(".MainActivity", nextStarted(licence));
        assertEquals("Approved", read("users/" + uid + "/status"));
        assertEquals(inDays(Calendar.DAY_OF_YEAR, 3), read("users/" + uid + "/expiryDate"));
        assertEquals("used", read("license_keys/" + key + "/status"));
    }

    @Test
    public void licenceScreenRefusesKeysWithPathCharacters() {
        String uid = signUp("Gil", "secret123");
        String key = adminGeneratesKey(1);
        LicenseActivationActivity licence = fresh(LicenseActivationActivity.class);
        // Each input either changes the key's database path (a slash) or holds a character that
        // Firebase Realtime Database keys may not contain: . # $ [ ].
        for (String bad : new String[] {key + "/", "/" + key, key + ".", "A#B", "A$B", "A[B]"}) {
            type(licence, R.id.et_license_key, bad);
            // performClick is used without idling, so the toast must appear at once. The input is
            // therefore rejected before any database call is made.
            licence.findViewById(R.id.btn_activate).performClick();
            assertEquals(bad, "Invalid License Key!", ShadowToast.getTextOfLatestToast());
            assertTrue(bad, licence.findViewById(R.id.btn_activate).isEnabled());
            ShadowToast.reset();
        }
        // Idling once after the loop lets any write that had been started land. Only then are the
        // key and the user checked as untouched.
        idle();
        assertEquals("active", read("license_keys/" + key + "/status"));
        assertEquals("Pending", read("users/" + uid + "/status"));
    }

    @Test
    public void expiryRule() {
        // Only a date before today counts as expired. Today and later are still valid. Text that
        // is not a date, and null, are not expired.
        assertTrue(SubscriptionPlanActivity.isExpired(inDays(Calendar.DAY_OF_YEAR, -1)));
        assertFalse(SubscriptionPlanActivity.isExpired(inDays(Calendar.DAY_OF_YEAR, 0)));
        assertFalse(SubscriptionPlanActivity.isExpired(inDays(Calendar.DAY_OF_YEAR, 1)));
        assertFalse(SubscriptionPlanActivity.isExpired("Never"));
        assertFalse(SubscriptionPlanActivity.isExpired("Not Active"));
        assertFalse(SubscriptionPlanActivity.isExpired(null));
        assertFalse(SubscriptionPlanActivity.isExpired("soon"));
    }

    @Test
    public void paymentContactOpensWhatsAppWithPlan() {
        Intent extras = new Intent().putExtra("planName", "6 Months").putExtra("planPrice", "৳500");
        PaymentActivity payment = start(PaymentActivity.class, extras);
        shadowOf(payment).clearNextStartedActivities();
        assertEquals("6 Months", text(payment, R.id.tvPlanName));
        click(payment, R.id.btnWhatsApp);
        Intent chat = shadowOf(payment).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, chat.getAction());
        assertEquals("wa.me", chat.getData().getHost());
        // getQueryParameter decodes the text parameter, so the message is compared in plain form.
        assertEquals("Hi Admin, I want to subscribe to the 6 Months (৳500). Please guide me with the payment.",
                chat.getData().getQueryParameter("text"));
    }

    @Test
    public void profileShowsRecordAndSavesPickedPhoto() throws Exception {
        String uid = approvedUser("Hana");
        ActivityController<UserProfileActivity> screen = launch(UserProfileActivity.class);
        UserProfileActivity profile = screen.get();
        assertEquals("Hana", text(profile, R.id.tvProfileName));
        assertEquals("Approved", text(profile, R.id.tvProfileStatus));
        assertEquals(inDays(Calendar.MONTH, 1), text(profile, R.id.tvProfileExpiry));

        File png = File.createTempFile("avatar", ".png");
        png.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // A real 4x4 PNG is written so that the picker result points at a readable image file.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        click(profile, R.id.btnChangePhoto);
        ShadowActivity.IntentForResult pick = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        idle();
        assertEquals("Profile Picture Saved Locally!", ShadowToast.getTextOfLatestToast());
        File saved = new File(profile.getFilesDir(), "profiles/profile_" + uid + ".jpg");
        // The saved copy must match the picked PNG byte for byte, even though it is named .jpg.
        // The file is copied, not re-encoded.
        assertArrayEquals(Files.readAllBytes(png.toPath()), Files.readAllBytes(saved.toPath()));
        assertEquals(saved.getAbsolutePath(), profile.getSharedPreferences("UserPrefs", 0)
                .getString("local_profile_path_" + uid, null));
        // After the screen is destroyed, a name change in the database must no longer reach its
        // views.
        screen.destroy();
        com.google.firebase.database.FirebaseDatabase.getInstance().getReference("users/" + uid + "/name").setValue("Hana B");
        idle();
        assertEquals("Hana", text(profile, R.id.tvProfileName));
    }
}
