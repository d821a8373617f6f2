package com.prisario.livetv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.Reader;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app under Robolectric, its host here: not a test (the name keeps it out of `mvn test`).
 * Run it with `mvn -B test -Dtest=AppLauncher [-Dscreen=LoginActivity] [-Dseed=stubs/sample-data.json]`.
 * It seeds the stand-in accounts and database from the JSON file, starts the screen (default: the
 * manifest's launcher, SlappScreen), lets the main looper run, follows each activity the screen
 * starts, and prints the screen it ends on: its class, its visible texts and a PNG under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        String seed = System.getProperty("seed", "");
        if (!seed.isEmpty()) seed(new File(seed));
        String screen = System.getProperty("screen", "SlappScreen");
        Intent intent = new Intent().setClassName("com.prisario.livetv", "com.prisario.livetv." + screen);
        Activity activity = start(intent);
        for (int hop = 0; hop < 10; hop++) {
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null || next.getComponent() == null) break;
            activity = start(next);
        }
        print(activity);
    }

    private static void seed(File file) throws Exception {
        Map<String, Object> data;
        try (Reader reader = new FileReader(file)) {
            data = new Gson().fromJson(reader, new TypeToken<Map<String, Object>>() {}.getType());
        }
        FirebaseAuth auth = FirebaseAuth.getInstance();
        Object accounts = data.get("accounts");
        if (accounts instanceof List) {
            for (Object account : (List<?>) accounts) {
                Map<?, ?> a = (Map<?, ?>) account;
                auth.createUserWithEmailAndPassword((String) a.get("email"), (String) a.get("password"));
                idle(200);
            }
        }
        auth.signOut();
        if (data.get("database") != null) {
            FirebaseDatabase.getInstance().getReference().setValue(data.get("database"));
            idle(200);
        }
    }

    private static Activity start(Intent intent) throws Exception {
        ComponentName component = intent.getComponent();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(component.getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        idle(Long.getLong("wait", 3000));
        return activity;
    }

    /**
     * Runs the main looper for a while, its clock moving with real time, so that delayed posts run
     * and worker threads can post their results.
     */
    private static void idle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        } while (System.currentTimeMillis() < end);
    }

    private static void print(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        printTexts(root);
        int width = root.getWidth() > 0 ? root.getWidth() : 480;
        int height = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target", "screen-" + activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + png.getPath());
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) System.out.println("  " + text);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
