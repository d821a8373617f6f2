/*
 * Adapts one object to two callback interfaces and routes each call, by the selector fixed at
 * construction, to a static handler on the held activity. The two switches read the selector
 * differently: for results, 3 means SignupActivity and every other value means
 * UserProfileActivity; for channel clicks, 0 and 1 mean admin screens and every other value means
 * PlayerActivity. The target is cast to the chosen type only when a callback arrives.
 */
package com.prisario.livetv;

import android.net.Uri;

import androidx.activity.result.ActivityResultCallback;

import androidx.appcompat.app.AppCompatActivity;

// Forwards activity results and channel clicks to the handler chosen by selector.
public final class ActivityCallbackDispatcher implements ChannelAdapter.OnChannelClickListener, ActivityResultCallback {
    public final AppCompatActivity target;
    public final int selector;

    public ActivityCallbackDispatcher(AppCompatActivity target, int selector) {
        this.selector = selector;
        this.target = target;
    }

    @Override
    public void onActivityResult(Object activityResultData) {
        switch (selector) {
            case 3:
                // The result is cast to Uri, so this selector only suits a launcher whose contract
                // yields a Uri.
                SignupActivity.onImagePicked((SignupActivity) target, (Uri) activityResultData);
                return;
            default:
                // UserProfileActivity registers with selector 4, which lands here; under
                // GetContent the Uri is null when the user backs out without picking.
                UserProfileActivity.onImagePicked((UserProfileActivity) target, (Uri) activityResultData);
                return;
        }
    }

    @Override
    public void onChannelClick(Channel channel, int position) {
        switch (selector) {
            case 0:
                // Selectors 0 and 1 need the matching admin activity as target, otherwise the cast
                // throws ClassCastException on the first click.
                AdminChannelListActivity.invokeShowEditDeleteDialog((AdminChannelListActivity) target, channel, position);
                return;
            case 1:
                AdminHomePreviewActivity.onHomePreviewChannelClick((AdminHomePreviewActivity) target, channel, position);
                return;
            default:
                PlayerActivity.onChannelSelected((PlayerActivity) target, channel, position);
                return;
        }
    }
}
