/*
 * Fills each city row with its name and a formatted channel count, and passes a tapped city to the
 * CityListener.
 */
package app.ad.ui;

import android.view.View;
import android.widget.TextView;

import com.EvleZa.ADMonitor.R;

import app.ad.model.City;

/**
 * Rows of cities: the name and the number of channels.
 */
public class CitiesAdapter extends RowsAdapter<City> {
    private final CityListener listener;

    public CitiesAdapter(CityListener listener, int rowLayout, int rowClickId) {
        super(rowLayout, rowClickId);
        this.listener = listener;
    }

    /**
     * Only the channel count goes into the count string.
     */
    @Override
    protected void bind(View row, City item) {
        ((TextView) row.findViewById(R.id._idc_row_cities_name)).setText(item.cityName);
        ((TextView) row.findViewById(R.id._idc_row_cities_count)).setText(row.getContext().getString(R.string._idc_row_cities_count, item.cntChannels));
    }

    @Override
    protected void onRowClick(City item) {
        listener.onCitySelected(item);
    }
}
