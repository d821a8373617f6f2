/*
 * Splash screen that shows the app version, then after SPLASH_DELAY_MS posts a SlappScreenRunnable
 * to the main-looper handler. checkForUpdate asks UpdateService without blocking. A newer version
 * opens a dialog that can't be dismissed: its Update button opens the APK URL and closes the
 * splash, and Later goes on to openNextScreen. No newer version, a failed call or a failure
 * building the call each post a runnable to the same handler instead. openNextScreen picks the
 * admin login, the user login or the main screen, and finishes this one.
 */
package com.prisario.livetv;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Launcher screen: shows the icon, name and version, checks the update URL once, and then moves on
 * to the admin login, the user login or the channel screen.
 */
public class SlappScreen extends AppCompatActivity {

    private static final long SPLASH_DELAY_MS = 1500;

    /**
     * Bound to the main looper, so runnables posted from the Retrofit callbacks run on the main
     * thread, and postDelayed counts from the time it is called.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    // Entry points used by SlappScreenRunnable, DialogClickDispatcher and
    // ConfirmDialogClickListener
    public static void goToNextScreen(SlappScreen screen) {
        screen.openNextScreen();
    }

    public static void startUpdateCheck(SlappScreen screen) {
        screen.checkForUpdate();
    }

    public static void onDialogClick(SlappScreen screen, DialogInterface dialog, int which) {
        screen.onLaterClick(dialog, which);
    }

    public static void onUpdateDialogClick(SlappScreen screen, UpdateResponse response, DialogInterface dialog, int which) {
        screen.onUpdateClick(response, dialog, which);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        TextView tvVersion = findViewById(R.id.tvSplashVersion);
        tvVersion.setText("Version " + BuildConfig.VERSION_NAME);
        // The rest of the flow starts from this runnable, 1500 ms after onCreate.
        handler.postDelayed(new SlappScreenRunnable(this, 1), SPLASH_DELAY_MS);
    }

    /**
     * Any failure, including a malformed update_url, counts as "no update" and moves on.
     */
    private void checkForUpdate() {
        Call<UpdateResponse> call;
        try {
            call = UpdateService.checkUpdate(this);
        } catch (Exception e) {
            handler.post(new SlappScreenRunnable(this, 0));
            return;
        }
        call.enqueue(new Callback<UpdateResponse>() {
            @Override
            public void onResponse(Call<UpdateResponse> call, Response<UpdateResponse> response) {
                // A null from newer means there is nothing to offer; the flow then moves on
                // exactly as it does after a failed call.
                UpdateResponse update = UpdateService.newer(response);
                if (update != null) {
                    showUpdateDialog(update);
                } else {
                    handler.post(new SlappScreenRunnable(SlappScreen.this, 0));
                }
            }

            @Override
            public void onFailure(Call<UpdateResponse> call, Throwable t) {
                handler.post(new SlappScreenRunnable(SlappScreen.this, 0));
            }
        });
    }

    private void showUpdateDialog(UpdateResponse update) {
        // A screen that closed during the network call gets no dialog, and nothing more moves on
        // from here.
        if (isFinishing()) return;
        new AlertDialog.Builder(this)
                .setTitle("Update Available")
                .setMessage("Version " + update.getVersionName() + "\n\n" + update.getUpdateMessage())
                .setCancelable(false)
                .setPositiveButton("Update", new ConfirmDialogClickListener(this, update, 5))
                .setNegativeButton("Later", new DialogClickDispatcher(this, 5))
                .show();
    }

    private void onUpdateClick(UpdateResponse response, DialogInterface dialog, int which) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(response.getApkUrl())));
        // Finishing right after the viewer starts means that returning does not land on the splash
        // again.
        finish();
    }

    private void onLaterClick(DialogInterface dialog, int which) {
        openNextScreen();
    }

    private void openNextScreen() {
        Class<?> next;
        // The build flag is checked first, so admin builds never look at the signed-in Firebase
        // user.
        if (BuildConfig.IS_ADMIN) {
            next = AdminLoginActivity.class;
        } else if (FirebaseAuth.getInstance().getCurrentUser() == null) {
            next = LoginActivity.class;
        } else {
            // MainActivity checks the licence itself before showing anything.
            next = MainActivity.class;
        }
        startActivity(new Intent(this, next));
        // Finishing keeps the splash out of the back stack, so Back from the next screen does not
        // return here.
        finish();
    }
}
