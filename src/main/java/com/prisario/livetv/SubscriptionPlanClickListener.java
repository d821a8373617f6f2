/*
 * Forwards a click to one of six static SubscriptionPlanActivity handlers with the stored activity
 * and the clicked view; the constructor's kind fixes which one, so each view needs its own
 * instance with the matching kind.
 */
package com.prisario.livetv;

import android.view.View;

/**
 * Click listener for SubscriptionPlanActivity's views; {@code kind} selects
 * which activity handler receives the click.
 */
public final class SubscriptionPlanClickListener implements View.OnClickListener {
    public final SubscriptionPlanActivity activity;
    public final int kind;

    public SubscriptionPlanClickListener(SubscriptionPlanActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Kinds 0 to 4 each select one case; 5 and every unlisted value, negative or too large,
        // fall to onContactClick, so no kind is rejected.
        switch (kind) {
            case 0:
                SubscriptionPlanActivity.onBackClick(activity, view);
                return;
            case 1:
                SubscriptionPlanActivity.onLogoutClick(activity, view);
                return;
            case 2:
                SubscriptionPlanActivity.onPlanClick(activity, view);
                return;
            case 3:
                SubscriptionPlanActivity.onRedeemClick(activity, view);
                return;
            case 4:
                SubscriptionPlanActivity.onContinueClick(activity, view);
                return;
            case 5:
            default:
                SubscriptionPlanActivity.onContactClick(activity, view);
        }
    }
}
