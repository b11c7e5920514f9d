/*
 * Reads a channel's id, names, times, thumbnail URL and two integer ad fields from JSON; Ad builds
 * one for each element of its channels array. Time values stay as the raw JSON strings, not
 * parsed.
 */
package app.ad.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import util.Logger;

public class Channel implements Serializable {

    public Channel(JSONObject jChannel) {
        try {
            channelId = jChannel.getInt("channel_id");
            channelName = jChannel.getString("channel_name");
            cityName = jChannel.getString("city_name");
            stopTime = jChannel.getString("stop_time");
            // Any nonzero flag becomes true; if an earlier key fails, this Boolean stays null
            // rather than false.
            isVideo = jChannel.getInt("is_video") != 0;
            urlThumb = jChannel.getString("url_thumb");
            adsDirect = jChannel.getInt("ads_direct");
            adsSponsor = jChannel.getInt("ads_sponsor");
            minStartAt = jChannel.getString("min_start_at");
            maxStartAt = jChannel.getString("max_start_at");

        } catch (JSONException ex) {
            Logger.error("Error creating channel " + ex.getMessage() + " " + jChannel.toString());
        }
    }

    public int channelId;
    public String channelName;
    public String cityName;
    public String stopTime;
    public Boolean isVideo;
    public String urlThumb;
    public int adsDirect;
    public int adsSponsor;
    public String minStartAt;
    public String maxStartAt;
}
