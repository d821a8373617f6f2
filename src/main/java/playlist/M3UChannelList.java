package playlist;

import com.prisario.livetv.Channel;

import java.util.List;

/**
 * A channel list as JSON, {"channels": [ ...channels... ]}, the body UpdateService.getM3UChannels
 * reads through Gson.
 */
public class M3UChannelList {
    public List<Channel> channels;
}
