/*
 * Reads a category tag, its parent's id and name, and three counts from JSON; Ad.categoryNames
 * joins tagParentName and tagName for display. Keys are read in order, so an error at one key
 * leaves that field and every later one at its default, with the failure only logged.
 */
package app.ad.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import util.Logger;

public class Category implements Serializable{

    public Category(JSONObject jCategory) {
        try {
            tagId = jCategory.getInt("tag_id");
            tagParentId = jCategory.getInt("tag_parent_id");
            tagName = jCategory.getString("tag_name");
            tagParentName = jCategory.getString("tag_parent_name");
            allCount = jCategory.getInt("all_count");
            newCount = jCategory.getInt("new_count");
            childrenCount = jCategory.getInt("children_count");
        } catch (JSONException ex) {
            Logger.error("Error creating category " + ex.getMessage() + " " + jCategory.toString());
        }
    }

    public int tagId;
    public int tagParentId;
    public String tagName;
    public String tagParentName;
    public int allCount;
    public int newCount;
    public int childrenCount;
}
