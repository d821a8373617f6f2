/*
 * Turns a typed name and password into a Firebase Auth account, then stores a user record in the
 * Realtime Database and, if one was picked, a profile photo in Firebase Storage. Control runs in a
 * chain of callbacks: handleSignup validates and creates the account, onSignupComplete chooses the
 * upload path or the direct save, saveUserToDatabase writes users/<uid>, and
 * onDatabaseSaveComplete posts the name to a web endpoint in the background and opens
 * SubscriptionPlanActivity. The picker result is kept in imageUri and read only once the account
 * exists. Sign-up is disabled with a progress bar shown while the chain runs, and re-enabled on
 * every failure path that reports an error.
 */
package com.prisario.livetv;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;
import androidx.activity.result.contract.ActivityResultContracts;

import com.google.android.gms.tasks.Task;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.firebase.FirebaseNetworkException;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseAuthUserCollisionException;
import com.google.firebase.auth.FirebaseAuthWeakPasswordException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import util.EditTextUtil;

public class SignupActivity extends AppCompatActivity {

    private Button btnSignUp;
    private EditText etFullName;
    private EditText etPassword;
    /**
     * False means the password is masked; togglePasswordVisibility flips it after each switch, so
     * the icon and the transformation stay paired.
     */
    private boolean isPasswordVisible = false;
    private FirebaseAuth mAuth;
    private DatabaseReference mDatabase;
    /**
     * Registered in a field initializer so registration happens during construction, before the
     * activity is started, as the Activity Result API requires; picked images arrive at
     * onImagePicked.
     */
    private final ActivityResultLauncher<String> mGetContent = registerForActivityResult(new ActivityResultContracts.GetContent(), this::onImagePicked);
    /**
     * Stays null until an image is picked; onSignupComplete uses it to choose between uploading a
     * photo and saving without one.
     */
    private Uri imageUri;
    private ImageView ivSignupPasswordToggle;
    private ShapeableImageView ivSignupProfile;
    private ProgressBar progressBar;

    // Entry points used by SignupClickListener and the task and result dispatchers
    public static void onSignupClicked(SignupActivity activity, View view) {
        activity.onSignupClicked(view);
    }

    public static void goToLoginAndFinish(SignupActivity activity, View view) {
        activity.goToLoginAndFinish(view);
    }

    public static void togglePasswordVisibility(SignupActivity activity, View view) {
        activity.togglePasswordVisibility(view);
    }

    public static void goToLogin(SignupActivity activity, View view) {
        activity.goToLogin(view);
    }

    public static void onChangePhotoClicked(SignupActivity activity, View view) {
        activity.onChangePhotoClicked(view);
    }

    public static void onProfileContainerClicked(SignupActivity activity, View view) {
        activity.onProfileContainerClicked(view);
    }

    public static void onImagePicked(SignupActivity activity, Uri uri) {
        activity.onImagePicked(uri);
    }

    public static void onSignupComplete(SignupActivity activity, String name, String email, Task task) {
        activity.onSignupComplete(name, email, task);
    }

    public static void saveUserWithUploadedImage(SignupActivity activity, String uid, String name, String email, Uri uri) {
        activity.saveUserWithUploadedImage(uid, name, email, uri);
    }

    public static void onDatabaseSaveComplete(SignupActivity activity, User user, Task task) {
        activity.onDatabaseSaveComplete(user, task);
    }

    /**
     * Checks run in order and stop at the first failure, which gets the error text and focus; a
     * name "Ann" with password "12345" fails the length check, while "123456" passes.
     */
    private void handleSignup() {
        String name = EditTextUtil.textOf(this.etFullName);
        String password = EditTextUtil.textOf(this.etPassword);

        if (TextUtils.isEmpty(name)) {
            this.etFullName.setError("Name is required");
            this.etFullName.requestFocus();
            return;
        } else if (TextUtils.isEmpty(password)) {
            this.etPassword.setError("Password is required");
            this.etPassword.requestFocus();
            return;
        } else if (password.length() < 6) {
            this.etPassword.setError("Password must be at least 6 characters");
            this.etPassword.requestFocus();
            return;
        } else {
            // Firebase Auth needs an e-mail address, so one is derived from the name.
            String email = emailFor(name);
            // Closing the keyboard first keeps the progress bar and any toast visible.
            View currentFocus = getCurrentFocus();
            if (currentFocus != null) {
                ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
            }
            // Disabling the button stops a second tap from starting another account creation while
            // this one is pending.
            this.btnSignUp.setEnabled(false);
            if (this.progressBar != null) {
                this.progressBar.setVisibility(View.VISIBLE);
            }
            // A quick local check that skips a Firebase round trip when the device has no network,
            // undoing the busy state before returning.
            NetworkInfo activeNetworkInfo = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            if (activeNetworkInfo == null || !activeNetworkInfo.isConnectedOrConnecting()) {
                Toast.makeText(this, "No internet connection!", Toast.LENGTH_SHORT).show();
                this.btnSignUp.setEnabled(true);
                if (this.progressBar != null) {
                    this.progressBar.setVisibility(View.GONE);
                }
                return;
            }
            // This listener is not tied to the activity, so the user record is saved even when the
            // screen is left while the account is being made.
            this.mAuth.createUserWithEmailAndPassword(email, password).addOnCompleteListener(task -> onSignupComplete(name, email, task));
        }
    }

    /**
     * Firebase runs this callback on the main thread, so it may touch views directly; on success
     * the current user's uid keys both the photo and the database record.
     */
    private void onSignupComplete(String name, String email, Task task) {
        if (task.isSuccessful()) {
            FirebaseUser currentUser = this.mAuth.getCurrentUser();
            if (currentUser != null) {
                if (this.imageUri != null) {
                    uploadImageAndSaveUser(currentUser.getUid(), name, email);
                } else {
                    saveUserToDatabase(currentUser.getUid(), name, email, null);
                }
            }
        } else {
            this.btnSignUp.setEnabled(true);
            if (this.progressBar != null) {
                this.progressBar.setVisibility(View.GONE);
            }
            Exception exception = task.getException();
            // This collision text is the default, kept for a collision and for an unrecognised
            // exception whose message is null or contains "already in use"; any other unrecognised
            // exception shows its own localized message instead.
            String message = "This Name is already taken. Please try another one.";
            if (!(exception instanceof FirebaseAuthUserCollisionException)) {
                if (exception instanceof FirebaseAuthWeakPasswordException) {
                    message = "Password is too weak. Please use at least 6 characters.";
                } else if (exception instanceof FirebaseAuthInvalidCredentialsException) {
                    message = "Invalid format. Please check your inputs.";
                } else if (exception instanceof FirebaseNetworkException) {
                    message = "Network error. Please check your internet connection.";
                } else if (exception != null) {
                    String localizedMessage = exception.getLocalizedMessage();
                    if (localizedMessage == null || !localizedMessage.contains("already in use")) {
                        message = localizedMessage;
                    }
                } else {
                    // Reached only when the task failed without an exception.
                    message = "Registration failed. Please try again.";
                }
            }
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * A cancelled picker delivers null, which leaves any earlier photo and imageUri unchanged.
     */
    private void onImagePicked(Uri uri) {
        if (uri != null) {
            this.imageUri = uri;
            this.ivSignupProfile.setImageURI(uri);
        }
    }

    private void togglePasswordVisibility(View view) {
        if (this.isPasswordVisible) {
            this.etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
            this.ivSignupPasswordToggle.setImageResource(android.R.drawable.ic_menu_view);
        } else {
            this.etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            this.ivSignupPasswordToggle.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        }
        this.isPasswordVisible = !this.isPasswordVisible;
        EditText editText = this.etPassword;
        // Puts the cursor back at the end of the text after the transformation is swapped.
        editText.setSelection(editText.getText().length());
    }

    /**
     * Firebase handles are set before any listener is attached, so every click handler can use
     * them; each listener is attached only when its view is found in the layout.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_signup);
        this.mAuth = FirebaseAuth.getInstance();
        this.mDatabase = FirebaseDatabase.getInstance().getReference();
        this.etFullName = findViewById(R.id.etFullName);
        this.etPassword = findViewById(R.id.etPassword);
        this.ivSignupPasswordToggle = findViewById(R.id.ivSignupPasswordToggle);
        this.btnSignUp = findViewById(R.id.btnSignUp);
        this.ivSignupProfile = findViewById(R.id.ivSignupProfile);
        this.progressBar = findViewById(R.id.signupProgressBar);
        View passwordToggle = this.ivSignupPasswordToggle;
        if (passwordToggle != null) {
            passwordToggle.setOnClickListener(this::togglePasswordVisibility);
        }
        View goToLoginButton = findViewById(R.id.btnGoToLogin);
        if (goToLoginButton != null) {
            goToLoginButton.setOnClickListener(this::goToLogin);
        }
        View profileContainer = findViewById(R.id.profileContainer);
        if (profileContainer != null) {
            profileContainer.setOnClickListener(this::onProfileContainerClicked);
        }
        View changePhoto = findViewById(R.id.tvChangePhoto);
        if (changePhoto != null) {
            changePhoto.setOnClickListener(this::onChangePhotoClicked);
        }
        View signUpButton = this.btnSignUp;
        if (signUpButton != null) {
            signUpButton.setOnClickListener(this::onSignupClicked);
        }
        View alreadyAccount = findViewById(R.id.tvAlreadyAccount);
        if (alreadyAccount != null) {
            alreadyAccount.setOnClickListener(this::goToLoginAndFinish);
        }
    }

    /**
     * The object name uses the uid, so each account has one photo path and a second upload
     * replaces the first. A failed upload or a failed download-URL lookup still saves the user,
     * just without an image, so the photo never blocks registration.
     */
    private void uploadImageAndSaveUser(String uid, String name, String email) {
        StorageReference reference = FirebaseStorage.getInstance().getReference("profile_images/" + uid + ".jpg");
        reference.putFile(this.imageUri).addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                reference.getDownloadUrl().addOnSuccessListener(uri -> saveUserWithUploadedImage(uid, name, email, uri))
                        .addOnFailureListener(e -> saveUserToDatabase(uid, name, email, null));
            } else {
                saveUserToDatabase(uid, name, email, null);
            }
        });
    }

    private void saveUserWithUploadedImage(String uid, String name, String email, Uri uri) {
        saveUserToDatabase(uid, name, email, uri.toString());
    }

    private void onSignupClicked(View view) {
        handleSignup();
    }

    /**
     * Unlike goToLogin, this removes the sign-up screen from the back stack.
     */
    private void goToLoginAndFinish(View view) {
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    /**
     * Both the container and the change-photo text open the same picker, limited to image MIME
     * types.
     */
    private void onProfileContainerClicked(View view) {
        this.mGetContent.launch("image/*");
    }

    private void onChangePhotoClicked(View view) {
        this.mGetContent.launch("image/*");
    }

    private void goToLogin(View view) {
        startActivity(new Intent(this, LoginActivity.class));
    }

    /**
     * setValue replaces whatever is stored at users/<uid>; profileImageUrl is null when no photo
     * was uploaded or the upload failed.
     */
    private void saveUserToDatabase(String uid, String name, String email, String profileImageUrl) {
        final User user = new User(uid, name, email);
        user.profileImageUrl = profileImageUrl;
        this.mDatabase.child("users").child(uid).setValue(user).addOnCompleteListener(task -> onDatabaseSaveComplete(user, task));
    }

    /**
     * On success, finishAffinity clears this screen and those below it in the task, so Back from
     * the subscription screen does not return to sign-up. On failure the busy state is undone and
     * the exception message, or "Database Error" when there is none, is shown.
     */
    private void onDatabaseSaveComplete(User user, Task task) {
        if (task.isSuccessful()) {
            sendToGoogleSheets(user);
            Toast.makeText(SignupActivity.this, "Registration Successful!", Toast.LENGTH_SHORT).show();
            startActivity(new Intent(SignupActivity.this, SubscriptionPlanActivity.class));
            finishAffinity();
            return;
        }
        btnSignUp.setEnabled(true);
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        String exceptionName = "Database Error";
        if (task.getException() != null) {
            exceptionName = task.getException().getMessage();
        }
        Toast.makeText(SignupActivity.this, "Database Error: " + exceptionName, Toast.LENGTH_SHORT).show();
    }

    private void sendToGoogleSheets(User user) {
        // A new thread is needed because the HTTP call blocks and Android forbids network access
        // on the main thread; the result is not reported back to the screen.
        new Thread(() -> postUserToGoogleSheet(user)).start();
    }

    /**
     * The address Firebase Auth knows a name by, here and on LoginActivity: its letters a-z and
     * digits, in lower case, so case and punctuation do not count. A name with none of those, such
     * as one in another script, uses the hex of its letters and digits in UTF-8 instead.
     */
    static String emailFor(String name) {
        // Keeps only a-z and 0-9 after lower-casing: "John Doe!" gives "johndoe", and "Jöhn" gives
        // "jhn" because ö is dropped.
        String local = name.toLowerCase().replaceAll("[^a-z0-9]", "");
        // The same name, keeping letters and digits from any script, used only when the ASCII form
        // comes out empty.
        String letters = name.toLowerCase().replaceAll("[^\\p{L}\\p{N}]", "");
        if (local.isEmpty() && !letters.isEmpty()) {
            // BigInteger with signum 1 reads the bytes as one positive number; "Ω" lower-cases to
            // "ω", whose UTF-8 bytes CF 89 print as "cf89". A name with no letters or digits at
            // all, such as "!!!", leaves the local part empty.
            local = String.format("%x", new BigInteger(1, letters.getBytes(StandardCharsets.UTF_8)));
        }
        return local + "@streamapp.example";
    }

    /**
     * Sends only the name and the creation moment, split into day-month-year and a 12-hour time
     * with an AM/PM marker, both read from createdAt as epoch milliseconds in the device's default
     * locale and time zone.
     */
    static void postUserToGoogleSheet(User user) {
        try {
            String date = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(new Date(user.createdAt));
            String time = new SimpleDateFormat("hh:mm a", Locale.getDefault()).format(new Date(user.createdAt));

            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("name", user.name);
            jsonObject.addProperty("date", date);
            jsonObject.addProperty("time", time);

            OkHttpClient client = new OkHttpClient();
            // Gson serialises the three properties into a JSON object sent as UTF-8 JSON.
            RequestBody body = RequestBody.create(MediaType.get("application/json; charset=utf-8"), jsonObject.toString());
            Request.Builder builder = new Request.Builder();
            builder.url("https://script.google.com/macros/s/YOUR_DEPLOYMENT_ID/exec");
            builder.method("POST", body);

            // The response is not checked, only closed; only thrown exceptions are seen, and
            // they are just logged.
            client.newCall(builder.build()).execute().close();

        } catch (Exception e) {
            // Any failure, from formatting to the network, ends here, so the background thread
            // never ends with an uncaught exception.
            e.printStackTrace();
        }
    }
}
