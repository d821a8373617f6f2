package com.prisario.livetv;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns the text of an M3U playlist into channels. Each #EXTINF line starts a channel, and the
 * next line that is not a comment is its URL. Lines that fit neither are skipped.
 */
public class M3uLoader {

    private static final String USER_AGENT_OPTION = "#EXTVLCOPT:http-user-agent=";
    private static final String REFERRER_OPTION = "#EXTVLCOPT:http-referrer=";

    public static List<Channel> parseM3U(String content) {
        List<Channel> channels = new ArrayList<>();
        if (content == null) return channels;
        // The channel whose #EXTINF was read and whose URL line has not come yet.
        Channel current = null;
        for (String rawLine : content.split("\r?\n|\r")) {
            String line = rawLine.trim();
            if (line.isEmpty()) continue;
            if (line.startsWith("#EXTINF")) {
                current = new Channel();
                // The name is what follows the last comma, e.g. "#EXTINF:-1 tvg-logo="x",News 24".
                int comma = line.lastIndexOf(',');
                current.setName(comma >= 0 ? line.substring(comma + 1).trim() : "");
                current.setLogoUrl(attribute(line, "tvg-logo"));
                current.setCategory(attribute(line, "group-title"));
            } else if (line.startsWith(USER_AGENT_OPTION)) {
                if (current != null) current.getHeaders().put("User-Agent", line.substring(USER_AGENT_OPTION.length()).trim());
            } else if (line.startsWith(REFERRER_OPTION)) {
                if (current != null) current.getHeaders().put("Referer", line.substring(REFERRER_OPTION.length()).trim());
            } else if (!line.startsWith("#")) {
                // A URL with no #EXTINF before it has no name and is skipped.
                if (current != null) {
                    current.setUrl(line);
                    channels.add(current);
                    current = null;
                }
            }
        }
        return channels;
    }

    /**
     * The quoted value of key="value" in an #EXTINF line, or null when the line has no such key.
     */
    private static String attribute(String line, String key) {
        Matcher matcher = Pattern.compile(Pattern.quote(key) + "=\"([^\"]*)\"").matcher(line);
        return matcher.find() ? matcher.group(1).trim() : null;
    }
}
