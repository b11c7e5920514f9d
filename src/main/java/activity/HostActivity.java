/*
 * Lets a screen drive the activity that hosts it without knowing that activity's class. A screen
 * casts getActivity() to this type, then sets the toolbar title, opens the screen for a tapped
 * model object or a fixed page, and reports logon and logout.
 */
package activity;

import app.ad.model.Ad;
import app.ad.model.Advertiser;
import app.ad.model.Brand;
import app.ad.model.Category;
import app.ad.model.Channel;
import app.ad.model.City;

/**
 * The calls that the screens make on the activity that hosts them.
 */
public interface HostActivity {
    void setTitle(String title);

    void openCity(City city);

    void openSubcategory(Category category);

    void openParentCategory(Category category);

    void openCategory(Category category);

    void openChannel(Channel channel);

    void openAd(Ad ad);

    void openAdvertiser(Advertiser advertiser);

    void openBrand(Brand brand);

    void onLoggedIn();

    void onLogout();

    void openLogon();

    void openContacts();

    void openPricelist();

    void openAbout();
}
