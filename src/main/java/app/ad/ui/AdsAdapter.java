/*
 * Fills each ad row's four text views from the ad's title and from the name strings the ad builds
 * for its advertisers, brands and categories. A tap on the row's click view reaches the
 * ResponseListener as the selected ad.
 */
package app.ad.ui;

import android.view.View;
import android.widget.TextView;

import com.EvleZa.ADMonitor.R;

import app.ad.model.Ad;

/**
 * Rows of ads: the title, the advertisers, the brands and the categories.
 */
public class AdsAdapter extends RowsAdapter<Ad> {
    private final ResponseListener listener;

    public AdsAdapter(ResponseListener listener, int rowLayout, int rowClickId) {
        super(rowLayout, rowClickId);
        this.listener = listener;
    }

    @Override
    protected void bind(View row, Ad item) {
        ((TextView) row.findViewById(R.id._idc_row_ads_title)).setText(item.title);
        ((TextView) row.findViewById(R.id._idc_row_ads_advertisers)).setText(item.advertiserNames());
        ((TextView) row.findViewById(R.id._idc_row_ads_brands)).setText(item.brandNames());
        ((TextView) row.findViewById(R.id._idc_row_ads_categories)).setText(item.categoryNames());
    }

    @Override
    protected void onRowClick(Ad item) {
        // RowsAdapter's click listener calls this with the item that was bound at the tapped
        // position.
        listener.onAdSelected(item);
    }
}
