package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.ad.model.Ad;
import app.ad.model.Category;
import app.ad.model.Channel;
import app.ad.model.UserSession;

/** The models' parsing and names, and the session. */
@RunWith(RobolectricTestRunner.class)
public class ModelTest {
    private static final String CATEGORY = "{tag_id:25,tag_parent_id:13,tag_name:'Milk',tag_parent_name:'Dairy',"
            + "all_count:2,new_count:1,children_count:0}";

    @Test
    public void parsingStopsAtTheFirstMissingKeyAndKeepsWhatItRead() throws Exception {
        Category category = new Category(new JSONObject("{tag_id:5,tag_parent_id:-1,tag_name:'Auto',all_count:3}"));
        assertEquals(5, category.tagId);
        assertEquals("Auto", category.tagName);
        assertNull(category.tagParentName);
        assertEquals(0, category.allCount);

        Channel channel = new Channel(new JSONObject("{channel_id:1,channel_name:'FM',city_name:'Kazan',stop_time:''}"));
        assertEquals("", channel.stopTime);
        assertNull(channel.isVideo);

        Ad ad = new Ad(new JSONObject("{content_id:1,title:'Milk',description:'',duration:'00:30',cnt_rotations:4,"
                + "cnt_channels:1,volume_rotations:9,start_time:'a',end_time:'b',is_video:2,media_url:'m',"
                + "type_content:'',channels:[{channel_id:1}],categories:[" + CATEGORY + "]}"));
        assertTrue(ad.isVideo);
        assertEquals(1, ad.channels.size());
        assertEquals(1, ad.categories.size());
        assertTrue(ad.brands.isEmpty());
        assertTrue(ad.advertisers.isEmpty());
    }

    @Test
    public void adNamesAreJoinedWithTheirParents() throws Exception {
        Ad ad = new Ad(new JSONObject("{content_id:1,title:'t',description:'',duration:'',cnt_rotations:0,"
                + "cnt_channels:0,volume_rotations:0,start_time:'',end_time:'',is_video:0,media_url:'',"
                + "type_content:'',channels:[],categories:[{tag_id:1,tag_parent_id:-1,tag_name:'Food',"
                + "tag_parent_name:'',all_count:0,new_count:0,children_count:1}," + CATEGORY + "],"
                + "brands:[{tag_id:31,tag_name:'Green Meadow'}],"
                + "advertisers:[{tag_id:41,tag_name:'Volga'},{tag_id:42,tag_name:'Kama'}]}"));
        assertEquals("Volga, Kama", ad.advertiserNames());
        assertEquals("Green Meadow", ad.brandNames());
        assertEquals("Food, Dairy / Milk", ad.categoryNames());
    }

    @Test
    public void sessionLoadsAUserAndClearsAllButTheLogin() throws Exception {
        UserSession.loadUser(new JSONObject("{user:{user_id:7,login:'demo',encrypted_password:'d'}}"));
        assertTrue(UserSession.isLoggedIn());
        assertEquals("d", UserSession.encryptedPassword);
        UserSession.clearUser();
        assertFalse(UserSession.isLoggedIn());
        assertEquals("", UserSession.encryptedPassword);
        assertEquals("demo", UserSession.login);

        UserSession.loadUser(new JSONObject("{user:{user_id:8}}"));
        assertEquals(8, UserSession.userId);
        assertEquals("demo", UserSession.login);
        UserSession.clearUser();
    }
}
