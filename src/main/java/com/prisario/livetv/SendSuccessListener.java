package com.prisario.livetv;

import com.google.android.gms.tasks.OnSuccessListener;
import com.prisario.livetv.AdminSourceListActivity.UnifiedAdminAdapter;

// Forwards task success to the handler chosen by selector.
public final class SendSuccessListener implements OnSuccessListener {
    /**
     * Selector 0 expects a UnifiedAdminAdapter, 1 a PlanRequestSender, and any other
     * value an AdminChannelListActivity. Every handler casts the result to Void.
     */
    public final int selector;
    public final Object target;

    public SendSuccessListener(Object target, int selector) {
        this.selector = selector;
        this.target = target;
    }

    @Override
    public final void onSuccess(Object obj) {
        switch (selector) {
            case 0:
                UnifiedAdminAdapter.onHomeClearedSuccess((UnifiedAdminAdapter) target, (Void) obj);
                return;
            case 1:
                PlanRequestSender.onSendSucceeded((PlanRequestSender) target, (Void) obj);
                return;
            default:
                AdminChannelListActivity.onDeleteSucceeded((AdminChannelListActivity) target, (Void) obj);
                return;
        }
    }
}
