package com.prisario.livetv;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseNetworkException;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;

public class LoginActivity extends AppCompatActivity {

    private EditText etLoginName;
    private EditText etLoginPassword;
    private ImageView ivLoginPasswordToggle;
    private ProgressBar progressBar;
    private boolean isPasswordVisible = false;
    private FirebaseAuth mAuth;

    // Entry points used by LoginClickListener and LoginSignupCompleteListener
    public static void onPasswordToggleClick(LoginActivity activity, View view) {
        activity.togglePasswordVisibility(view);
    }

    public static void onLoginClick(LoginActivity activity, View view) {
        activity.handleLogin(view);
    }

    public static void onBottomSignupClick(LoginActivity activity, View view) {
        activity.openSignup(view);
    }

    public static void onSignUpLinkClick(LoginActivity activity, View view) {
        activity.openSignupAndFinish(view);
    }

    public static void onBackClick(LoginActivity activity, View view) {
        activity.handleBack(view);
    }

    public static void onLoginComplete(LoginActivity activity, View view, Task task) {
        activity.handleLoginComplete(view, task);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mAuth = FirebaseAuth.getInstance();
        etLoginName = findViewById(R.id.etLoginName);
        etLoginPassword = findViewById(R.id.etLoginPassword);
        ivLoginPasswordToggle = findViewById(R.id.ivLoginPasswordToggle);
        progressBar = findViewById(R.id.loginProgressBar);
        Button btnLogin = findViewById(R.id.btnLogin);

        ivLoginPasswordToggle.setOnClickListener(new LoginClickListener(this, 0));
        btnLogin.setOnClickListener(new LoginClickListener(this, 1));
        findViewById(R.id.btnBottomSignup).setOnClickListener(new LoginClickListener(this, 2));
        findViewById(R.id.tvSignUpLink).setOnClickListener(new LoginClickListener(this, 3));
        findViewById(R.id.btnLoginBack).setOnClickListener(new LoginClickListener(this, 4));
    }

    private void handleLogin(View loginButton) {
        String name = etLoginName.getText().toString().trim();
        String password = etLoginPassword.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            etLoginName.setError("Name is required");
            etLoginName.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(password)) {
            etLoginPassword.setError("Password is required");
            etLoginPassword.requestFocus();
            return;
        }
        // The same address SignupActivity derived from the name when the account was made.
        String email = SignupActivity.emailFor(name);
        loginButton.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);
        mAuth.signInWithEmailAndPassword(email, password)
                .addOnCompleteListener(this, new LoginSignupCompleteListener(this, loginButton, 0));
    }

    private void handleLoginComplete(View loginButton, Task task) {
        if (task.isSuccessful()) {
            // MainActivity's licence check decides where the user goes from here.
            startActivity(new Intent(this, MainActivity.class));
            finish();
            return;
        }
        loginButton.setEnabled(true);
        progressBar.setVisibility(View.GONE);
        Exception exception = task.getException();
        String message;
        if (exception instanceof FirebaseNetworkException) {
            message = "Network error. Please check your internet connection.";
        } else if (exception instanceof FirebaseAuthInvalidCredentialsException) {
            message = "Wrong name or password.";
        } else if (exception != null && exception.getLocalizedMessage() != null) {
            message = "Login failed: " + exception.getLocalizedMessage();
        } else {
            message = "Login failed. Please try again.";
        }
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    private void togglePasswordVisibility(View view) {
        if (isPasswordVisible) {
            etLoginPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
            ivLoginPasswordToggle.setImageResource(android.R.drawable.ic_menu_view);
        } else {
            etLoginPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            ivLoginPasswordToggle.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        }
        isPasswordVisible = !isPasswordVisible;
        etLoginPassword.setSelection(etLoginPassword.getText().length());
    }

    private void openSignup(View view) {
        startActivity(new Intent(this, SignupActivity.class));
    }

    /**
     * Unlike openSignup, this also finishes login, so it is not left on the back stack.
     */
    private void openSignupAndFinish(View view) {
        startActivity(new Intent(this, SignupActivity.class));
        finish();
    }

    private void handleBack(View view) {
        finish();
    }
}
