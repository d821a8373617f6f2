/*
 * Click listener shared by the signup screen's controls. It dispatches to one of six static
 * SignupActivity handlers by action code, passing the activity and the clicked view. Codes 0 to 4
 * map to signup, go-to-login-and-finish, password toggle, go-to-login and change photo.
 */
package com.prisario.livetv;

import android.view.View;

/**
 * Click listener for signup actions
 */
public final class SignupClickListener implements View.OnClickListener {
    public final SignupActivity activity;
    public final int action;

    public SignupClickListener(SignupActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0:
                SignupActivity.onSignupClicked(activity, v);
                break;
            case 1:
                SignupActivity.goToLoginAndFinish(activity, v);
                break;
            case 2:
                SignupActivity.togglePasswordVisibility(activity, v);
                break;
            case 3:
                SignupActivity.goToLogin(activity, v);
                break;
            case 4:
                SignupActivity.onChangePhotoClicked(activity, v);
                break;
            // Any other code, including 5 and negatives, goes to the profile container handler.
            default:
                SignupActivity.onProfileContainerClicked(activity, v);
                break;
        }
    }
}
