/*
 * Holds one playable stream: its name, category, logo, source, URL, request headers, display
 * order, and runtime flags for status checks and favourites. Two channels are equal when their
 * normalized URLs match, or when their names match ignoring case and the first 30 characters of
 * those URLs match. hashCode hashes that same 30-character prefix, so equal channels share a hash.
 * Channels travel between Android components as Parcelables: writeToParcel writes the fields, and
 * the Parcel constructor reads them back in the same order.
 */
package com.prisario.livetv;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class Channel implements Parcelable, Serializable {
    private String name;
    private String category;
    private String logoUrl;
    private String sourceName;
    private String m3uSourceUrl;
    private int orderIndex = 0;
    private boolean showInHome = true;
    private String url;
    private Map<String, String> headers = new HashMap<>();
    private boolean isDefault = false;
    private boolean isOnline = false;
    /**
     * Starts as true, so a new channel counts as being checked until setOnline records a result.
     */
    private boolean isChecking = true;
    private boolean isFavorite = false;

    /**
     * Stays 0 until a time is set.
     */
    private long lastCheckedTime = 0L;

    /**
     * Leaves headers as an empty map and every flag at its default value.
     */
    public Channel() {}

    public Channel(String name, String category, String url, String logoUrl) {
        this.name = name;
        this.category = category;
        this.url = url;
        this.logoUrl = logoUrl;
    }

    // Getters
    public String getName() { return name; }
    public String getCategory() { return category; }
    public String getLogoUrl() { return logoUrl; }
    public String getSourceName() { return sourceName; }
    public String getM3uSourceUrl() { return m3uSourceUrl; }
    public int getOrderIndex() { return orderIndex; }
    public boolean isShowInHome() { return showInHome; }
    public String getUrl() { return url; }
    public Map<String, String> getHeaders() {
        // setHeaders can store null, so the map is recreated here and every caller gets a non-null
        // map.
        if (headers == null) headers = new HashMap<>();
        return headers;
    }
    public boolean isDefault() { return isDefault; }
    public boolean isOnline() { return isOnline; }
    public boolean isChecking() { return isChecking; }
    public boolean isFavorite() { return isFavorite; }
    public long getLastCheckedTime() { return lastCheckedTime; }

    // Setters
    public void setName(String name) { this.name = name; }
    public void setCategory(String category) { this.category = category; }
    public void setLogoUrl(String logoUrl) { this.logoUrl = logoUrl; }
    public void setSourceName(String sourceName) { this.sourceName = sourceName; }
    public void setM3uSourceUrl(String m3uSourceUrl) { this.m3uSourceUrl = m3uSourceUrl; }
    public void setOrderIndex(int orderIndex) { this.orderIndex = orderIndex; }
    public void setShowInHome(boolean showInHome) { this.showInHome = showInHome; }
    public void setUrl(String url) { this.url = url; }
    public void setHeaders(Map<String, String> headers) { this.headers = headers; }
    public void setDefault(boolean aDefault) { isDefault = aDefault; }
    
    public void setOnline(boolean online) { 
        isOnline = online; 
        // Recording either an online or an offline result also ends the checking state.
        isChecking = false; 
    }
    public void setChecking(boolean checking) { isChecking = checking; }
    public void setFavorite(boolean favorite) { isFavorite = favorite; }
    public void setLastCheckedTime(long lastCheckedTime) { this.lastCheckedTime = lastCheckedTime; }

    /**
     * Returns a cleaned version of the URL for comparison.
     * Removes protocol (http/https), a trailing slash, query parameters, and converts to lowercase.
     */
    public String getCleanUrl() {
        // A null URL becomes the empty string, so two channels without a URL match by the strict
        // rule.
        if (url == null) return "";
        String clean = url.trim().toLowerCase();
        clean = clean.replace("https://", "").replace("http://", "");
        if (clean.contains("?")) clean = clean.substring(0, clean.indexOf("?"));
        // Only one trailing slash is removed, and only after the query is cut, so "a/b//" ends as
        // "a/b/".
        if (clean.endsWith("/")) clean = clean.substring(0, clean.length() - 1);
        return clean;
    }

    public boolean isSameAs(Channel other) {
        if (other == null) return false;
        // Strict URL match
        if (this.getCleanUrl().equals(other.getCleanUrl())) return true;
        
        // Loose match for same name and similar URL structure (first 30 chars)
        if (this.name != null && this.name.equalsIgnoreCase(other.getName())) {
            String url1 = this.getCleanUrl();
            String url2 = other.getCleanUrl();
            // Both cleaned URLs must be longer than 30 characters; shorter ones can only match by
            // the strict rule.
            if (url1.length() > 30 && url2.length() > 30) {
                return url1.substring(0, 30).equals(url2.substring(0, 30));
            }
        }
        return false;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses getClass rather than instanceof, so an instance of a subclass never equals a plain
        // Channel.
        if (o == null || getClass() != o.getClass()) return false;
        return isSameAs((Channel) o);
    }

    @Override
    public int hashCode() {
        // Only the first 30 characters count, as in isSameAs's loose match, so equal channels
        // always share a hash.
        String clean = getCleanUrl();
        return clean.substring(0, Math.min(30, clean.length())).hashCode();
    }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must mirror the read order in Channel(Parcel), so any added field goes
        // in at the same position in both.
        dest.writeString(name);
        dest.writeString(category);
        dest.writeString(url);
        dest.writeString(logoUrl);
        dest.writeString(sourceName);
        dest.writeString(m3uSourceUrl);
        dest.writeByte((byte) (showInHome ? 1 : 0));
        dest.writeByte((byte) (isDefault ? 1 : 0));
        dest.writeByte((byte) (isOnline ? 1 : 0));
        dest.writeByte((byte) (isChecking ? 1 : 0));
        dest.writeByte((byte) (isFavorite ? 1 : 0));
        dest.writeInt(orderIndex);
        dest.writeLong(lastCheckedTime);
        // Calling getHeaders() first ensures the loop below never sees null, and the count tells
        // the reader how many key/value pairs follow.
        dest.writeInt(getHeaders().size());
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeString(entry.getValue());
        }
    }

    public Channel(Parcel in) {
        name = in.readString();
        category = in.readString();
        url = in.readString();
        logoUrl = in.readString();
        sourceName = in.readString();
        m3uSourceUrl = in.readString();
        showInHome = in.readByte() != 0;
        isDefault = in.readByte() != 0;
        isOnline = in.readByte() != 0;
        isChecking = in.readByte() != 0;
        isFavorite = in.readByte() != 0;
        orderIndex = in.readInt();
        lastCheckedTime = in.readLong();
        
        // Reads back the count and the pairs written at the end of writeToParcel.
        int size = in.readInt();
        headers = new HashMap<>(size);
        for (int i = 0; i < size; i++) {
            String k = in.readString();
            String v = in.readString();
            headers.put(k, v);
        }
    }

    /**
     * Android uses this to rebuild Channel objects, singly or as arrays, from a Parcel.
     */
    public static final Creator<Channel> CREATOR = new Creator<Channel>() {
        @Override
        public Channel createFromParcel(Parcel in) {
            return new Channel(in);
        }

        @Override
        public Channel[] newArray(int size) {
            return new Channel[size];
        }
    };
}
