package com.prisario.livetv;

import static com.prisario.livetv.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import com.google.firebase.auth.FirebaseAuth;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserEntryTest {
    /**
     * Bound to the fixed port 8080. It is stopped after each test so the next test, or another
     * run, can bind it again.
     */
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        reset();
    }

    @After
    public void tearDown() {
        if (server != null) server.stop(0);
    }

    /** Serves update.json on the update_url port (waiting while another run holds it). */
    private void serveUpdate(int versionCode) throws Exception {
        // Only versionCode varies between tests. apkUrl is the address the dialog's positive
        // button must open.
        byte[] body = ("{\"versionCode\":" + versionCode + ",\"versionName\":\"9.9\",\"apkUrl\":"
                + "\"http://127.0.0.1:8080/app.apk\",\"updateMessage\":\"Faster channels\"}").getBytes(StandardCharsets.UTF_8);
        // The bind is retried every 200 ms while the port is taken, up to 101 retries (about 20
        // seconds). After that the BindException is rethrown. The loop ends as soon as server is
        // set.
        for (int tries = 0; server == null; tries++) {
            try {
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8080), 0);
            } catch (BindException e) {
                if (tries > 100) throw e;
                Thread.sleep(200);
            }
        }
        server.createContext("/update.json", exchange -> {
            // The body's exact length is sent as a fixed-length response, then the exchange is
            // closed to end it.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    private SlappScreen splash() {
        SlappScreen splash = start(SlappScreen.class);
        // Runs 2.5 seconds of real and looper time. This lets the update fetch on a worker thread
        // post back, along with any delayed routing, before the test looks at what was started.
        idle(2500);
        return splash;
    }

    @Test
    public void splashRoutesSignedOutToLoginAndApprovedUserToMain() throws Exception {
        // The same version code means no update dialog. A signed-out user goes to login, and the
        // splash screen finishes itself.
        serveUpdate(BuildConfig.VERSION_CODE);
        SlappScreen splash = splash();
        assertEquals(".LoginActivity", nextStarted(splash));
        assertTrue(splash.isFinishing());
        approvedUser("Dana");
        // A second splash screen, started after an approved user is signed in, routes to
        // MainActivity.
        assertEquals(".MainActivity", nextStarted(splash()));
    }

    @Test
    public void splashOffersNewerUpdate() throws Exception {
        serveUpdate(BuildConfig.VERSION_CODE + 1);
        SlappScreen splash = splash();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        assertTrue(message, message.contains("9.9") && message.contains("Faster channels"));
        // While the dialog is open, nothing is started until the user chooses.
        assertNull(nextStarted(splash));
        // The negative button dismisses the offer and goes on to the usual route, here login.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(".LoginActivity", nextStarted(splash));

        splash = splash();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent view = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://127.0.0.1:8080/app.apk", view.getDataString());
    }

    @Test
    public void signUpWritesPendingRecordAndRefusesTakenName() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "me.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        String uid = signUp("Ann Lee", "secret123", photo);
        Map<?, ?> user = (Map<?, ?>) read("users/" + uid);
        // profileImageUrl must resolve to the uploaded photo, unchanged byte for byte.
        try (InputStream uploaded = new URL((String) user.get("profileImageUrl")).openStream()) {
            assertArrayEquals(Files.readAllBytes(photo.toPath()), uploaded.readAllBytes());
        }
        assertEquals("Ann Lee", user.get("name"));
        assertEquals("annlee@streamapp.example", user.get("email"));
        assertEquals("Pending", user.get("status"));
        assertEquals("Not Active", user.get("expiryDate"));

        FirebaseAuth.getInstance().signOut();
        SignupActivity again = start(SignupActivity.class);
        shadowOf(again).clearNextStartedActivities();
        // "ann-lee" must collide with "Ann Lee", so the name check ignores case and the hyphen as
        // well as the space.
        type(again, R.id.etFullName, "ann-lee");
        type(again, R.id.etPassword, "other123");
        click(again, R.id.btnSignUp);
        assertEquals("This Name is already taken. Please try another one.", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(again));
        assertTrue(again.findViewById(R.id.btnSignUp).isEnabled());

        // Leaving the screen while the account is being made still saves the record.
        FirebaseAuth.getInstance().signOut();
        // launch keeps the controller so the screen can be paused and stopped right after the tap,
        // without idling first, while the account is still being made.
        ActivityController<SignupActivity> leaving = launch(SignupActivity.class);
        type(leaving.get(), R.id.etFullName, "Cy Away");
        type(leaving.get(), R.id.etPassword, "secret123");
        leaving.get().findViewById(R.id.btnSignUp).performClick();
        leaving.pause().stop();
        idle();
        assertEquals("Cy Away", read("users/" + FirebaseAuth.getInstance().getUid() + "/name"));
    }

    @Test
    public void loginOpensMainOnlyWithRightPassword() {
        signUp("Ben", "secret123");
        FirebaseAuth.getInstance().signOut();
        LoginActivity login = start(LoginActivity.class);
        shadowOf(login).clearNextStartedActivities();
        type(login, R.id.etLoginName, "Ben");
        type(login, R.id.etLoginPassword, "wrong123");
        click(login, R.id.btnLogin);
        assertEquals("Wrong name or password.", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(login));
        assertFalse(login.isFinishing());
        // A failed login leaves no one signed in and keeps the login screen open.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        type(login, R.id.etLoginPassword, "secret123");
        click(login, R.id.btnLogin);
        assertEquals(".MainActivity", nextStarted(login));
        assertEquals("ben@streamapp.example", FirebaseAuth.getInstance().getCurrentUser().getEmail());

        // Names in another script sign up, each under its own address, and log in.
        FirebaseAuth.getInstance().signOut();
        assertNotNull(signUp("রহিম", "secret123"));
        FirebaseAuth.getInstance().signOut();
        assertNotNull(signUp("করিম", "secret123"));
        FirebaseAuth.getInstance().signOut();
        LoginActivity other = start(LoginActivity.class);
        type(other, R.id.etLoginName, "রহিম");
        type(other, R.id.etLoginPassword, "secret123");
        click(other, R.id.btnLogin);
        // রহিম logs in after করিম has signed up, so the lookup must tell the two names apart.
        assertEquals(".MainActivity", nextStarted(other));
    }
}
