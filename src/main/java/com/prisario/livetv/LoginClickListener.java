/*
 * One click listener class shared by the login screen's controls. An action code fixed at
 * construction picks which static LoginActivity handler receives the activity and the clicked
 * view. Codes 0 to 3 map to password toggle, login, bottom signup and signup link.
 */
package com.prisario.livetv;

import android.view.View;

/**
 * Click listener for login actions
 */
public final class LoginClickListener implements View.OnClickListener {
    public final LoginActivity activity;
    public final int action;

    public LoginClickListener(LoginActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0:
                LoginActivity.onPasswordToggleClick(activity, v);
                break;
            case 1:
                LoginActivity.onLoginClick(activity, v);
                break;
            case 2:
                LoginActivity.onBottomSignupClick(activity, v);
                break;
            case 3:
                LoginActivity.onSignUpLinkClick(activity, v);
                break;
            // Every code other than 0 to 3 reaches the back handler, so an unexpected code behaves
            // as a back press.
            default:
                LoginActivity.onBackClick(activity, v);
                break;
        }
    }
}
