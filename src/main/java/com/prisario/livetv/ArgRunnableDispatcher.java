/*
 * Packs a target, one argument and a selector into a Runnable, so a task that carries a value can
 * go anywhere a Runnable is accepted. Target and value are held as Object and cast inside run
 * according to the selector. Selectors 0 to 6 each fix one pair of types, and any other value goes
 * to the PlaylistChannelsActivity error handler.
 */
package com.prisario.livetv;

import com.google.firebase.database.DataSnapshot;

import java.util.ArrayList;
import java.util.List;

// Runs the task chosen by selector with one argument.
public final class ArgRunnableDispatcher implements Runnable {
    public final int selector;
    public final Object target;
    public final Object value;

    public ArgRunnableDispatcher(Object target, Object value, int selector) {
        this.selector = selector;
        this.target = target;
        this.value = value;
    }

    @Override
    public final void run() {
        switch (selector) {
            case 0:
                // The target must be an AdminDashboardActivity$1 instance and the value a Firebase
                // DataSnapshot.
                AdminDashboardActivity$1.syncAllUsersFromSnapshot((AdminDashboardActivity$1) target, (DataSnapshot) value);
                return;
            case 1:
                AdminDashboardActivity.syncUserToSheets((AdminDashboardActivity) target, (User) value);
                return;
            case 2:
                // Selectors 2 and 3 share AdminSourceListActivity: 2 carries a List for
                // onM3uLoaded, and 3 carries a String for fetchM3uInBackground.
                AdminSourceListActivity.onM3uLoaded((AdminSourceListActivity) target, (List) value);
                return;
            case 3:
                AdminSourceListActivity.fetchM3uInBackground((AdminSourceListActivity) target, (String) value);
                return;
            case 4:
                MainActivity.applyChannelList((MainActivity) target, (ArrayList) value);
                return;
            case 5:
                MainActivity.showISPMessage((MainActivity) target, (String) value);
                return;
            case 6:
                // Selector 6 and the default both carry an Exception, for PlayerActivity and
                // PlaylistChannelsActivity respectively.
                PlayerActivity.onRedforceResolveError((PlayerActivity) target, (Exception) value);
                return;
            default:
                PlaylistChannelsActivity.onLoadError((PlaylistChannelsActivity) target, (Exception) value);
                return;
        }
    }
}
