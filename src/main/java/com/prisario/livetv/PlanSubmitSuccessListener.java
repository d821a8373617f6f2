/*
 * Success listener that carries three strings into one of two follow-up steps. Action 0 approves a
 * plan request. Any other code saves a signup user together with the uploaded image's Uri. The
 * strings are forwarded in constructor order, so callers must supply them in the order the target
 * handler expects.
 */
package com.prisario.livetv;

import androidx.appcompat.app.AppCompatActivity;

import android.net.Uri;

import com.google.android.gms.tasks.OnSuccessListener;

/**
 * Success listener for plan approval and signup image upload
 */
public final class PlanSubmitSuccessListener implements OnSuccessListener {
    public final AppCompatActivity owner;
    public final String firstText;
    public final String secondText;
    public final String thirdText;
    public final int action;

    /**
     * The second and third parameters are named text and email but are stored as secondText and
     * thirdText. Position, not name, decides which handler argument each one fills.
     */
    public PlanSubmitSuccessListener(AppCompatActivity owner, String firstText, 
                                      String text, String email, int action) {
        this.action = action;
        this.owner = owner;
        this.firstText = firstText;
        this.secondText = text;
        this.thirdText = email;
    }

    @Override
    public final void onSuccess(Object result) {
        // The result is cast to Void in the approval branch and to Uri in the signup branch. The
        // task's result type must therefore match the action code.
        switch (action) {
            case 0:
                AdminPlanRequestsActivity.onApproveSuccess(
                    (AdminPlanRequestsActivity) owner, 
                    firstText, secondText, thirdText, (Void) result);
                break;
            default:
                SignupActivity.saveUserWithUploadedImage(
                    (SignupActivity) owner, 
                    firstText, secondText, thirdText, (Uri) result);
                break;
        }
    }
}
