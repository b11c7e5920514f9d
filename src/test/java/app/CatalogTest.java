/*
 * Tests the catalog screens against the API replacement. It covers paging of the top categories
 * and of a category's subcategories, going one level deeper, opening the ads of a category without
 * children, and a guest being sent to the profile instead of the ads.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.EvleZa.ADMonitor.R;

import org.junit.Test;

import app.ad.ui.AdsFragment;
import app.ad.ui.CategoriesFragment;
import app.ad.ui.ProfileFragment;
import app.ad.ui.SubcategoriesFragment;

/** The catalog, the subcategories and the ads of a tag. */
public class CatalogTest extends AppTest {
    private static final int CATEGORIES = R.id._idc_categories_scroll;
    private static final int SUBCATEGORIES = R.id._idc_subcategories_scroll;
    private static final int ADS = R.id._idc_ads_scroll;

    @Test
    public void categoriesPageOnScrollAndOpenSubcategoriesOrAds() {
        launchAsUser();
        dock(R.id._idc_dock_catalog);
        // The 12 categories arrive as a first page of 10 rows, then 2 more after a scroll.
        waitRows(CATEGORIES, 10);
        assertEquals("Catalog", title());
        assertEquals("Food", rowText(CATEGORIES, 0, R.id._idc_row_categories_name));
        assertEquals("Ads: 14, new: 4, subcategories: 12", rowText(CATEGORIES, 0, R.id._idc_row_categories_count));
        scrollToEnd(CATEGORIES);
        waitRows(CATEGORIES, 12);
        assertEquals("Telecom", rowText(CATEGORIES, 11, R.id._idc_row_categories_name));

        // Row 1, "Auto", opens its ads directly, while row 0, "Food", which has 12 subcategories,
        // opens the subcategory screen, so the screen a tap leads to depends on the category.
        tapRow(CATEGORIES, 1);
        waitScreen(AdsFragment.class);
        waitFor("header", () -> "Auto".equals(text(R.id._idc_ads_parent_title)));
        back();
        waitScreen(CategoriesFragment.class);
        tapRow(CATEGORIES, 0);
        waitScreen(SubcategoriesFragment.class);
        assertEquals("Food", text(R.id._idc_subcategories_parent_title));
    }

    @Test
    public void subcategoriesPageAndGoDeeperOrToTheAdsOfALeaf() {
        launchAsUser();
        dock(R.id._idc_dock_catalog);
        waitRows(CATEGORIES, 10);
        tapRow(CATEGORIES, 0);
        waitRows(SUBCATEGORIES, 10);
        scrollToEnd(SUBCATEGORIES);
        waitRows(SUBCATEGORIES, 12);
        assertEquals("Spices", rowText(SUBCATEGORIES, 11, R.id._idc_row_categories_name));

        // Tapping a subcategory that has children shows Dairy as the new parent with its 2 rows,
        // and tapping one of those opens its ads.
        tapRow(SUBCATEGORIES, 0);
        waitFor("Dairy", () -> "Dairy".equals(text(R.id._idc_subcategories_parent_title)));
        waitRows(SUBCATEGORIES, 2);
        tapRow(SUBCATEGORIES, 0);
        waitScreen(AdsFragment.class);
        waitFor("header", () -> "Dairy / Milk".equals(text(R.id._idc_ads_parent_title)));
        // Ads reached through a category have no city, so the city header stays hidden.
        assertFalse(shown(R.id._idc_ads_city_name));
        waitRows(ADS, 2);
        assertEquals("Fresh milk", rowText(ADS, 0, R.id._idc_row_ads_title));
        assertEquals("Volga Foods Ltd", rowText(ADS, 0, R.id._idc_row_ads_advertisers));
        assertEquals("Green Meadow", rowText(ADS, 0, R.id._idc_row_ads_brands));
        assertEquals("Dairy / Milk", rowText(ADS, 0, R.id._idc_row_ads_categories));
    }

    @Test
    public void guestOpeningTheAdsOfALeafGetsTheProfile() {
        launch();
        dock(R.id._idc_dock_catalog);
        waitRows(CATEGORIES, 10);
        // This is the same tap on a category without children as in the first test, but with no
        // stored user. The profile screen opens instead, and the dock switches to the profile
        // item.
        tapRow(CATEGORIES, 1);
        waitScreen(ProfileFragment.class);
        assertEquals(R.id._idc_dock_profile, selectedDock());
    }
}
