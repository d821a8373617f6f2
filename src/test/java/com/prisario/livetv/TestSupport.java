package com.prisario.livetv;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Shared steps of the tests. A user gets past the licence gate only the app's own way: the admin
 * generates a key on AdminLicenseActivity and the user redeems it on SubscriptionPlanActivity.
 */
final class TestSupport {
    private TestSupport() {}

    /** A fresh stand-in backend and channel holder for each test (they are process-wide singletons). */
    static void reset() throws Exception {
        for (Class<?> type : new Class<?>[] {FirebaseDatabase.class, FirebaseAuth.class,
                com.google.firebase.storage.FirebaseStorage.class, DataHolder.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    /** Runs the main looper, its clock moving with real time, so worker threads can post back. */
    static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        } while (System.currentTimeMillis() < end);
    }

    static void idle() {
        idle(300);
    }

    static <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent());
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        return launch(type, intent).get();
    }

    static <T extends Activity> ActivityController<T> launch(Class<T> type) {
        return launch(type, new Intent());
    }

    /** Starts the activity and returns its controller, to take it on to pause, stop or destroy. */
    static <T extends Activity> ActivityController<T> launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent.setClass(
                org.robolectric.RuntimeEnvironment.getApplication(), type)).setup();
        idle();
        return controller;
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull("no view " + activity.getResources().getResourceEntryName(id), view);
        view.performClick();
        idle();
    }

    /** Every view with the given id on the activity's screen, list rows included. */
    static List<View> views(Activity activity, int id) {
        List<View> found = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), id, found);
        return found;
    }

    private static void collect(View view, int id, List<View> found) {
        if (view.getId() == id) found.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), id, found);
        }
    }

    /** The class of the activity the given one started last, or null. */
    static String nextStarted(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null || next.getComponent() == null ? null : next.getComponent().getShortClassName();
    }

    /** Reads a node of the stand-in database as a plain value (maps, lists, strings, numbers). */
    static Object read(String path) {
        AtomicReference<Object> value = new AtomicReference<>();
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value.set(snapshot.getValue());
            }

            @Override
            public void onCancelled(com.google.firebase.database.DatabaseError error) {}
        });
        idle(100);
        return value.get();
    }

    /** Signs a new user up on SignupActivity; the user is then signed in, status Pending. */
    static String signUp(String name, String password) {
        return signUp(name, password, null);
    }

    /** The same, first picking the given file as the profile photo through "Change photo", when not null. */
    static String signUp(String name, String password, java.io.File photo) {
        SignupActivity signup = start(SignupActivity.class);
        if (photo != null) {
            click(signup, R.id.tvChangePhoto);
            Intent picker = shadowOf(signup).getNextStartedActivity();
            org.junit.Assert.assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
            shadowOf(signup).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(photo)));
        }
        type(signup, R.id.etFullName, name);
        type(signup, R.id.etPassword, password);
        click(signup, R.id.btnSignUp);
        idle(500);
        return FirebaseAuth.getInstance().getUid();
    }

    /** Generates a key of the given months on the admin licence screen and returns it. */
    static String adminGeneratesKey(int months) {
        Object before = read("license_keys");
        AdminLicenseActivity admin = start(AdminLicenseActivity.class);
        type(admin, R.id.etDurationMonths, String.valueOf(months));
        click(admin, R.id.btnGenerateKey);
        java.util.Map<?, ?> keys = (java.util.Map<?, ?>) read("license_keys");
        for (Object key : keys.keySet()) {
            if (!(before instanceof java.util.Map) || !((java.util.Map<?, ?>) before).containsKey(key)) return (String) key;
        }
        throw new AssertionError("no key generated");
    }

    /** A signed-in, approved user: signed up, then a key from the admin screen redeemed on the plans screen. */
    static String approvedUser(String name) {
        String uid = signUp(name, "secret123");
        String key = adminGeneratesKey(1);
        SubscriptionPlanActivity plans = start(SubscriptionPlanActivity.class);
        type(plans, R.id.etKey, key);
        click(plans, R.id.btnRedeem);
        idle(300);
        return uid;
    }
}
