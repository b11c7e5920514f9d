/*
 * Reads a brand's tag id and name from JSON, logging any JSON error with the offending object and
 * leaving unread fields at their defaults.
 */
package app.ad.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import util.Logger;

public class Brand implements Serializable {

    public Brand (JSONObject jBrand) {
        try {
            tagId = jBrand.getInt("tag_id");
            tagName = jBrand.getString("tag_name");
        } catch (JSONException ex) {
            Logger.error("Error creating brand " + ex.getMessage() + " " + jBrand.toString());
        }
    }

    public int tagId;
    public String tagName;
}
