/*
 * Process-wide singleton holding the channel list handed to the player, a full channel list, and
 * two maps of shared "master" Channel objects, one keyed by lowercase trimmed name and one by
 * clean URL. updateMasterChannel fills both maps, and getMasterChannel reads them with the name
 * checked first. The map methods are synchronized on the instance; the list accessors are not.
 */
package com.prisario.livetv;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataHolder {
    private static DataHolder instance;
    private List<Channel> channelList;
    private List<Channel> fullChannelList;
    private final Map<String, Channel> masterChannelMap = new HashMap<>();
    private final Map<String, Channel> nameChannelMap = new HashMap<>();

    private DataHolder() {}

    /**
     * Synchronized so concurrent first calls create only one instance.
     */
    public static synchronized DataHolder getInstance() {
        if (instance == null) {
            instance = new DataHolder();
        }
        return instance;
    }

    public List<Channel> getChannelList() {
        return channelList;
    }

    public List<Channel> getFullChannelList() {
        return fullChannelList;
    }

    /**
     * The name lookup wins, and "  News " and "news" share one key. The URL fallback builds a
     * throwaway Channel so its key comes from getCleanUrl, just as in updateMasterChannel.
     */
    public synchronized Channel getMasterChannel(String url, String name) {
        if (name != null) {
            Channel byName = nameChannelMap.get(name.toLowerCase().trim());
            if (byName != null) return byName;
        }

        if (url == null) return null;
        Channel query = new Channel();
        query.setUrl(url);
        String key = query.getCleanUrl();
        return masterChannelMap.get(key);
    }


    public void setChannelList(List<Channel> channelList) {
        this.channelList = channelList;
    }

    public void setFullChannelList(List<Channel> fullChannelList) {
        this.fullChannelList = fullChannelList;
    }

    public synchronized void updateMasterChannel(Channel channel) {
        if (channel == null || channel.getUrl() == null) return;

        if (channel.getName() != null) {
            String nameKey = channel.getName().toLowerCase().trim();
            Channel existingByName = nameChannelMap.get(nameKey);
            // A newer channel replaces the stored one unless the stored URL has a query and the
            // new one does not. For example, stored "a.m3u8?token=1" is kept over a new "a.m3u8",
            // but the reverse pair is replaced.
            if (existingByName == null || channel.getUrl().contains("?") || !existingByName.getUrl().contains("?")) {
                nameChannelMap.put(nameKey, channel);
            }
        }

        // The URL map applies the same query-preferring rule. A channel with a null name is stored
        // only here.
        String key = channel.getCleanUrl();
        Channel existing = masterChannelMap.get(key);
        if (existing == null) {
            masterChannelMap.put(key, channel);
        } else {
            if (channel.getUrl().contains("?") || !existing.getUrl().contains("?")) {
                masterChannelMap.put(key, channel);
            }
        }
    }
}
