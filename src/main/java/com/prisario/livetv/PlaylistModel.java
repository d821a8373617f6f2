package com.prisario.livetv;

/**
 * One of the user's own playlists: a name and the URL of its M3U file. PlaylistActivity keeps the
 * list as one JSON array in SharedPreferences.
 */
public class PlaylistModel {
    private String name;
    private String url;

    public PlaylistModel(String name, String url) {
        this.name = name;
        this.url = url;
    }

    public String getName() { return name; }
    public String getUrl() { return url; }

    public void setName(String name) { this.name = name; }
    public void setUrl(String url) { this.url = url; }
}
