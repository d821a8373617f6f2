/*
 * Persists favorite channels as one JSON array string in a private SharedPreferences file, using
 * Gson. Each operation reads and parses the whole list, changes it in memory and writes it back.
 * Channels are matched by exact URL equality.
 */
package com.prisario.livetv;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class FavoriteManager {
    private static final String PREF_NAME = "FavoritesPref";
    private static final String KEY_FAVORITES = "favorites_list";
    private SharedPreferences sharedPreferences;
    private Gson gson;

    public FavoriteManager(Context context) {
        sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        gson = new Gson();
    }

    public List<Channel> getFavorites() {
        String json = sharedPreferences.getString(KEY_FAVORITES, null);
        // With nothing stored, a new empty list is returned, and a null parse result is also
        // turned into an empty list.
        if (json == null) return new ArrayList<>();
        // The TypeToken keeps the generic element type, so Gson builds Channel objects rather than
        // maps.
        Type type = new TypeToken<List<Channel>>() {}.getType();
        List<Channel> list = gson.fromJson(json, type);
        return list != null ? list : new ArrayList<>();
    }

    public boolean isFavorite(String url) {
        List<Channel> favorites = getFavorites();
        for (Channel channel : favorites) {
            if (channel.getUrl().equals(url)) return true;
        }
        return false;
    }

    public void addFavorite(Channel channel) {
        List<Channel> favorites = getFavorites();
        for (Channel c : favorites) {
            // An existing URL makes the call a no-op, so adding the same channel twice stores it
            // once.
            if (c.getUrl().equals(channel.getUrl())) return;
        }
        favorites.add(channel);
        saveFavorites(favorites);
    }

    public void removeFavorite(Channel channel) {
        List<Channel> favorites = getFavorites();
        Channel toRemove = null;
        // Only the first entry with a matching URL is removed. Nothing is written when there is no
        // match.
        for (Channel c : favorites) {
            if (c.getUrl().equals(channel.getUrl())) {
                toRemove = c;
                break;
            }
        }
        if (toRemove != null) {
            favorites.remove(toRemove);
            saveFavorites(favorites);
        }
    }

    private void saveFavorites(List<Channel> list) {
        String json = gson.toJson(list);
        // apply() writes to disk in the background but updates the in-memory preferences at once,
        // so the next getFavorites sees the change.
        sharedPreferences.edit().putString(KEY_FAVORITES, json).apply();
    }
}
