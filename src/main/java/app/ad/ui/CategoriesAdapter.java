/*
 * Fills each category row with its tag name and one formatted count line, and passes a tapped
 * category to the SubcategoryListener.
 */
package app.ad.ui;

import android.view.View;
import android.widget.TextView;

import com.EvleZa.ADMonitor.R;

import app.ad.model.Category;

/**
 * Rows of categories: the name and the numbers of ads, new ads and subcategories.
 */
public class CategoriesAdapter extends RowsAdapter<Category> {
    private final SubcategoryListener listener;

    public CategoriesAdapter(SubcategoryListener listener, int rowLayout, int rowClickId) {
        super(rowLayout, rowClickId);
        this.listener = listener;
    }

    /**
     * The count string takes its three arguments in this order: all ads, new ads, then children.
     * CatalogTest expects the result to read "Ads: 14, new: 4, subcategories: 12".
     */
    @Override
    protected void bind(View row, Category item) {
        ((TextView) row.findViewById(R.id._idc_row_categories_name)).setText(item.tagName);
        ((TextView) row.findViewById(R.id._idc_row_categories_count)).setText(row.getContext().getString(R.string._idc_row_categories_count, item.allCount, item.newCount, item.childrenCount));
    }

    @Override
    protected void onRowClick(Category item) {
        listener.onSubcategorySelected(item);
    }
}
