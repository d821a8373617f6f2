/*
 * Keeps an activity, a Serializable payload and an extra object until a Play services Task
 * finishes, then passes all three plus the Task to a static completion handler. Selector 0 expects
 * a Channel and an AlertDialog for AdminChannelListActivity, and any other value expects two
 * Strings for SignupActivity. onComplete fires on success, failure and cancellation alike, so the
 * handler must inspect the Task.
 */
package com.prisario.livetv;

import android.app.AlertDialog;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.io.Serializable;

// Forwards task completion to the handler chosen by selector.
public final class CompleteListenerDispatcher implements OnCompleteListener {
    public final int selector;
    public final AppCompatActivity target;
    public final Serializable payload;
    public final Object extra;

    public CompleteListenerDispatcher(AppCompatActivity baseActivity, Serializable serializable, Object obj, int selector) {
        this.selector = selector;
        this.target = baseActivity;
        this.payload = serializable;
        this.extra = obj;
    }

    @Override
    public final void onComplete(Task task) {
        switch (selector) {
            case 0:
                AdminChannelListActivity.onChannelSaved((AdminChannelListActivity) target, (Channel) payload, (AlertDialog) extra, task);
                return;
            default:
                SignupActivity.onSignupComplete((SignupActivity) target, (String) payload, (String) extra, task);
                return;
        }
    }
}
