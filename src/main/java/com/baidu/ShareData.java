package com.baidu;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The share description of a skin series or pack from the server: the poster mode (0 plain image,
 * 1 image on a background, 2 image with a QR code), the poster parts, and the text per channel
 * ("weixin", "weixincircle", "qq", "qzone", "weibo", "system").
 */
public class ShareData {

    public static class ShareChannel {
        public String channelId;
        public String title;
        public String description;
        public String url;
        public String image;
        public String thumb;
    }

    public int mode;
    public String bgImage;
    public String picImage;
    public String qrCode;
    public final List<ShareChannel> channels = new ArrayList<ShareChannel>();
    /** The "system" channel: the posters of a multi-channel share are built for it. */
    public ShareChannel baseChannel;

    public void parseJson(JSONObject json) {
        if (json == null) {
            return;
        }
        mode = json.optInt("mode");
        bgImage = json.optString("bg_image", null);
        picImage = json.optString("pic_image", null);
        qrCode = json.optString("qrcode", null);
        channels.clear();
        JSONArray array = json.optJSONArray("channels");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item == null) {
                continue;
            }
            ShareChannel channel = new ShareChannel();
            channel.channelId = item.optString("channel");
            channel.title = item.optString("title");
            channel.description = item.optString("description");
            channel.url = item.optString("url");
            channel.image = item.optString("image", null);
            channel.thumb = item.optString("thumb", null);
            channels.add(channel);
        }
        baseChannel = getChannel("system");
    }

    /** The channel of that name, or null. */
    public ShareChannel getChannel(String name) {
        for (ShareChannel channel : channels) {
            if (name.equals(channel.channelId)) {
                return channel;
            }
        }
        return null;
    }
}
