/*
 * Reads a city's id, name, channel count and video flag from JSON, logging any JSON error.
 */
package app.ad.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import util.Logger;

public class City implements Serializable {

    public int cityId;
    public String cityName;
    public int cntChannels ;
    public Boolean isVideo;

    public City (JSONObject jCity) {
        try {
            cityId = jCity.getInt("city_id") ;
            cityName = jCity.getString("city_name");
            cntChannels = jCity.getInt("cnt_channels");
            // A Boolean wrapper, so it stays null, not false, when an earlier key fails to parse.
            isVideo = jCity.getInt("is_video") != 0;

        } catch (JSONException ex) {
            Logger.error("Error creating city " + ex.getMessage() + " " + jCity.toString());
        }
    }

}
