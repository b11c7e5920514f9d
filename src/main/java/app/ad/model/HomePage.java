/*
 * Reads home-page counters and an HTML string from a JSON object, logging a JSON error with the
 * object and leaving the remaining fields at their defaults.
 */
package app.ad.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import util.Logger;

public class HomePage implements Serializable {
    public int cntAds ;
    public int cntChannels;
    public int cntRadioStations;
    public String html;

    public HomePage(JSONObject jHomePage) {
        try {
            cntAds = jHomePage.getInt("cnt_ads");
            cntChannels = jHomePage.getInt("cnt_channels");
            cntRadioStations = jHomePage.getInt("cnt_radio_stations");
            html = jHomePage.getString("html");

        } catch (JSONException ex) {
            Logger.error("Error creating home page " + ex.getMessage() + " " + jHomePage.toString());
        }
    }
}
