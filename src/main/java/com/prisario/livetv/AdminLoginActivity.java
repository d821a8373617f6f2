/*
 * Admin sign-in screen. The login button, through MultiClickListener, runs login, which starts a
 * Firebase e-mail sign-in. The result comes back through TaskCompleteListener to handleAuthResult,
 * which either opens the dashboard or shows the error.
 */
package com.prisario.livetv;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;

/**
 * Admin sign-in with e-mail and password. A successful sign-in opens the dashboard.
 */
public class AdminLoginActivity extends AppCompatActivity {

    private EditText etEmail, etPassword;
    private Button btnLogin;

    // Entry points used by MultiClickListener (4) and TaskCompleteListener (1)
    public static void onLoginClick(AdminLoginActivity activity, View v) {
        activity.login(v);
    }

    public static void onAuthComplete(AdminLoginActivity activity, Task task) {
        activity.handleAuthResult(task);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_login);

        etEmail = findViewById(R.id.etAdminEmail);
        etPassword = findViewById(R.id.etAdminPassword);
        btnLogin = findViewById(R.id.btnAdminLogin);

        btnLogin.setOnClickListener(new MultiClickListener(this, 4));
    }

    private void login(View v) {
        String email = etEmail.getText().toString().trim();
        String password = etPassword.getText().toString().trim();

        // Email is checked before password, so only one field shows an error at a time.
        if (email.isEmpty()) {
            etEmail.setError("Enter email");
            return;
        }
        if (password.isEmpty()) {
            etPassword.setError("Enter password");
            return;
        }

        // Disabled until the result arrives, so repeated taps do not start more sign-ins. Only a
        // failure enables it again.
        btnLogin.setEnabled(false);
        FirebaseAuth.getInstance().signInWithEmailAndPassword(email, password)
                .addOnCompleteListener(new TaskCompleteListener(this, 1));
    }

    private void handleAuthResult(Task task) {
        if (task.isSuccessful()) {
            startActivity(new Intent(this, AdminDashboardActivity.class));
            // Finishing removes this screen from the back stack, so Back from the dashboard does
            // not return to the login form.
            finish();
        } else {
            btnLogin.setEnabled(true);
            // A cancelled task carries no exception, hence the fallback text.
            String reason = task.getException() != null ? task.getException().getMessage() : "Unknown error";
            Toast.makeText(this, "Login Failed: " + reason, Toast.LENGTH_LONG).show();
        }
    }
}
