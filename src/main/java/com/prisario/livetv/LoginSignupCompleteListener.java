/*
 * Task completion listener that forwards the finished Task to a login or signup handler chosen by
 * action code, whether the task succeeded or failed. Code 0 casts the owner to LoginActivity and
 * the value to View. Any other code casts them to SignupActivity and User.
 */
package com.prisario.livetv;

import androidx.appcompat.app.AppCompatActivity;

import android.view.View;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Completion listener for login and signup tasks
 */
public final class LoginSignupCompleteListener implements OnCompleteListener {
    public final AppCompatActivity owner;
    public final Object value;
    public final int action;

    public LoginSignupCompleteListener(AppCompatActivity owner, Object value, int action) {
        this.action = action;
        this.owner = owner;
        this.value = value;
    }

    @Override
    public final void onComplete(Task task) {
        switch (action) {
            case 0:
                LoginActivity.onLoginComplete((LoginActivity) owner, (View) value, task);
                break;
            // value must be a User here. Passing a View with a nonzero code throws
            // ClassCastException when the task completes.
            default:
                SignupActivity.onDatabaseSaveComplete((SignupActivity) owner, (User) value, task);
                break;
        }
    }
}
