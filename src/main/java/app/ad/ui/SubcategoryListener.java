/*
 * Callback that receives the subcategory the user taps in a list.
 */
package app.ad.ui;

import app.ad.model.Category;

public interface SubcategoryListener {
    void onSubcategorySelected(Category subcategory);
}
