/*
 * Gives two PaymentActivity buttons one listener class. A click calls onDoneClick for selector 0,
 * or onSignupClick for any other value, and passes the activity and the clicked view.
 */
package com.prisario.livetv;

import android.view.View;

// Forwards PaymentActivity clicks to the handler chosen by selector.
public final class PaymentClickListener implements View.OnClickListener {
    public final int selector;
    public final PaymentActivity target;

    public PaymentClickListener(PaymentActivity paymentActivity, int selector) {
        this.selector = selector;
        this.target = paymentActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (selector) {
            case 0:
                PaymentActivity.onDoneClick(target, view);
                return;
            default:
                PaymentActivity.onSignupClick(target, view);
                return;
        }
    }
}
