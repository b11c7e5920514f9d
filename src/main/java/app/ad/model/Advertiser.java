/*
 * Fills an advertiser's tag id and name from a JSON object; a missing or mistyped key is logged,
 * and fields not yet read keep their defaults.
 */
package app.ad.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import util.Logger;

public class Advertiser implements Serializable {
    public Advertiser (JSONObject jAdvertiser) {
        try {
            tagId = jAdvertiser.getInt("tag_id");
            tagName = jAdvertiser.getString("tag_name");
        } catch (JSONException ex) {
            Logger.error("Error creating advertiser " + ex.getMessage() + " " + jAdvertiser.toString());
        }
    }

    public int tagId;
    public String tagName;
}
