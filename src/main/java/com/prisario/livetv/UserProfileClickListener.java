/*
 * Forwards a click to one of five static UserProfileActivity handlers, passing the stored activity
 * and the clicked view; kind, fixed at construction, picks the handler.
 */
package com.prisario.livetv;

import android.view.View;

/**
 * Click listener for {@code UserProfileActivity}'s buttons; {@code kind}
 * selects which activity handler receives the click.
 */
public final class UserProfileClickListener implements View.OnClickListener {
    public final UserProfileActivity activity;
    public final int kind;

    public UserProfileClickListener(UserProfileActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Kinds 0 to 3 each select one case; 4 and every other value reach onSubscribeClick, so a
        // kind outside 0 to 4 never throws.
        switch (kind) {
            case 0:
                UserProfileActivity.onChangePhotoClick(activity, view);
                return;
            case 1:
                UserProfileActivity.onProfileImageClick(activity, view);
                return;
            case 2:
                UserProfileActivity.onBackClick(activity, view);
                return;
            case 3:
                UserProfileActivity.onLogoutClick(activity, view);
                return;
            case 4:
            default:
                UserProfileActivity.onSubscribeClick(activity, view);
        }
    }
}
