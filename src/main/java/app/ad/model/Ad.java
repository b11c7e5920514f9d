/*
 * Builds an ad from a JSON object, reading scalar fields and then four arrays whose elements are
 * handed to the Channel, Category, Brand and Advertiser constructors. The name methods then
 * flatten those lists into comma-separated display strings. A missing or mistyped key is only
 * logged: fields read before it keep their values, later ones stay at Java defaults, and lists
 * stay as filled so far.
 */
package app.ad.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.Logger;

public class Ad implements Serializable {
    public int contentId;
    public String title;
    public String description;
    public String duration;
    public int cntRotations ;
    public int cntChannels;
    public int volumeRotations;
    public String startTime;
    public String endTime;
    public Boolean isVideo;
    public String mediaUrl;
    public String typeContent;

    /**
     * Initialized here rather than in the constructor, so each list is empty, not null, even when
     * parsing stops before its array.
     */
    public ArrayList<Channel> channels = new ArrayList<>();
    public ArrayList<Category> categories = new ArrayList<>();
    public ArrayList<Brand> brands = new ArrayList<>();
    public ArrayList<Advertiser> advertisers = new ArrayList<>();

    public Ad( JSONObject jAd) {

        try {
            contentId = jAd.getInt("content_id") ;
            title = jAd.getString("title");
            description = jAd.getString("description");
            duration = jAd.getString("duration");
            cntRotations = jAd.getInt("cnt_rotations");
            cntChannels = jAd.getInt("cnt_channels");
            volumeRotations = jAd.getInt("volume_rotations");
            startTime = jAd.getString("start_time");
            endTime = jAd.getString("end_time");
            // The flag arrives as an integer, and any nonzero value, not just 1, becomes true.
            isVideo = jAd.getInt("is_video") != 0;
            mediaUrl = jAd.getString("media_url");
            typeContent = jAd.getString("type_content");

            JSONArray jChannels = jAd.getJSONArray("channels") ;
            for(int i=0; i< jChannels.length();i++)
            {
                JSONObject jChannel = jChannels.getJSONObject(i);
                // Each element constructor catches its own JSON errors, so a malformed element
                // still adds an object with default fields instead of ending this loop.
                channels.add(new Channel(jChannel));
            }

            JSONArray jCategories = jAd.getJSONArray("categories") ;
            for(int i=0; i< jCategories.length();i++)
            {
                JSONObject jCategory = jCategories.getJSONObject(i);
                categories.add(new Category(jCategory));
            }

            JSONArray jBrands = jAd.getJSONArray("brands") ;
            for(int i=0; i< jBrands.length();i++)
            {
                JSONObject jBrand = jBrands.getJSONObject(i);
                brands.add(new Brand(jBrand));
            }

            JSONArray jAdvertisers = jAd.getJSONArray("advertisers") ;
            for(int i=0; i< jAdvertisers.length();i++)
            {
                JSONObject jAdvertiser = jAdvertisers.getJSONObject(i);
                advertisers.add(new Advertiser(jAdvertiser));
            }

        } catch (JSONException ex) {
            Logger.error("Error creating ad " + ex.getMessage() + " " + jAd.toString());
        }
    }

    public String advertiserNames()
    {
        String result = "";
        for(int i=0;i<advertisers.size(); i++)
            result += (result.isEmpty()?"":", ") + advertisers.get(i).tagName;
        return result;
    }

    public String brandNames()
    {
        String result = "";
        for(int i=0;i<brands.size(); i++)
            result += (result.isEmpty()?"":", ") + brands.get(i).tagName;
        return result;
    }

    /**
     * Gives "Parent / Name", or the name alone when the parent name is empty; categoryNames then
     * joins these pairs with ", ".
     */
    private String joinLabels(String str1, String str2)
    {
        if(str1.isEmpty())
            return str2;
        else return  str1 + " / " + str2;
    }

    public String categoryNames()
    {
        String result = "";
        for(int i=0;i<categories.size(); i++)
            result += (result.isEmpty()?"":", ") + joinLabels(categories.get(i).tagParentName, categories.get(i).tagName);
        return result;
    }
}
