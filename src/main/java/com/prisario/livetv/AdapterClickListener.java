/*
 * Routes a view click to one of ten static handlers, chosen by an integer code fixed at
 * construction. Each handler receives the stored receiver, the stored argument and the clicked
 * view. The constructor only stores the three values. onClick then casts the receiver and argument
 * to the types the chosen handler expects, so the code and both objects must be picked together
 * when the listener is built.
 */
package com.prisario.livetv;

import android.view.View;
import android.widget.EditText;

/**
 * Generic click listener passing a target and an argument to its handler
 */
public final class AdapterClickListener implements View.OnClickListener {
    /**
     * Passed as the handler's first argument. Its runtime type must match the class the chosen
     * branch casts to, or the click throws ClassCastException.
     */
    public final Object adapter;
    public final Object argument;
    /**
     * Codes 0 to 8 each select one branch. Every other value, including negatives, falls through
     * to the playlist branch.
     */
    public final int action;

    public AdapterClickListener(Object adapter, Object argument, int action) {
        this.action = action;
        this.adapter = adapter;
        this.argument = argument;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0:
                AdminLicenseActivity.LicenseAdapter.onCopyKeyClick((AdminLicenseActivity.LicenseAdapter) adapter, (String) argument, v);
                break;
            case 1:
                AdminTrialLicenseActivity.TrialAdapter.invokeCopyTrialKey((AdminTrialLicenseActivity.TrialAdapter) adapter, (String) argument, v);
                break;
            case 2:
                MusicActivity.FolderAdapter.onFolderItemClick((MusicActivity.FolderAdapter) adapter, (MusicActivity.Folder) argument, v);
                break;
            case 3:
                MusicActivity.MediaAdapter.onMediaItemClick((MusicActivity.MediaAdapter) adapter, (MusicActivity.MediaFile) argument, v);
                break;
            case 4:
                AdminChannelListActivity.onCheckUrlClicked((AdminChannelListActivity) adapter, (EditText) argument, v);
                break;
            case 5:
                AdminDashboardActivity.runGuarded((AdminDashboardActivity) adapter, (View.OnClickListener) argument, v);
                break;
            case 6:
                AdminM3uAdapter.onAddClick((AdminM3uAdapter) adapter, (Channel) argument, v);
                break;
            case 7:
                AdminRecentUserAdapter.invokeUserClick((AdminRecentUserAdapter) adapter, (User) argument, v);
                break;
            case 8:
                MainActivity.selectCategory((MainActivity) adapter, (String) argument, v);
                break;
            default:
                // Reached for any code outside 0 to 8, such as 9 or -1. A mistyped code therefore
                // throws at this cast unless the receiver happens to be a PlaylistAdapter or null.
                PlaylistAdapter.onPlaylistClick((PlaylistAdapter) adapter, (PlaylistModel) argument, v);
                break;
        }
    }
}
