/*
 * Defers a PlayerActivity step that needs a string and a map until the Runnable runs. Selector 0
 * calls onRedforceResolved and any other value calls fetchRedforceStream, each with the same
 * activity, text and map. The matching error path, onRedforceResolveError, goes through
 * ArgRunnableDispatcher selector 6.
 */
package com.prisario.livetv;

import java.util.Map;

// Runs the PlayerActivity task chosen by selector with a string and a map.
public final class MapRunnableDispatcher implements Runnable {
    public final int selector;
    public final PlayerActivity target;
    public final String text;
    public final Map map;

    public MapRunnableDispatcher(PlayerActivity playerActivity, String str, Map map, int selector) {
        this.selector = selector;
        this.target = playerActivity;
        this.text = str;
        this.map = map;
    }

    @Override
    public final void run() {
        switch (selector) {
            case 0:
                PlayerActivity.onRedforceResolved(target, text, map);
                return;
            default:
                PlayerActivity.fetchRedforceStream(target, text, map);
                return;
        }
    }
}
