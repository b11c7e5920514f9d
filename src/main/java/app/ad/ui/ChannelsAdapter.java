/*
 * Fills each channel row with its name and one formatted line of ad counts, and passes a tapped
 * channel to the ItemListener.
 */
package app.ad.ui;

import android.view.View;
import android.widget.TextView;

import com.EvleZa.ADMonitor.R;

import app.ad.model.Channel;

/**
 * Rows of channels: the name and the numbers of direct and sponsored ads.
 */
public class ChannelsAdapter extends RowsAdapter<Channel> {
    private final ItemListener listener;

    public ChannelsAdapter(ItemListener listener, int rowLayout, int rowClickId) {
        super(rowLayout, rowClickId);
        this.listener = listener;
    }

    /**
     * In the format arguments, direct ads come first and sponsored ads second.
     */
    @Override
    protected void bind(View row, Channel item) {
        ((TextView) row.findViewById(R.id._idc_row_channels_name)).setText(item.channelName);
        ((TextView) row.findViewById(R.id._idc_row_channels_count)).setText(row.getContext().getString(R.string._idc_row_channels_count, item.adsDirect, item.adsSponsor));
    }

    @Override
    protected void onRowClick(Channel item) {
        listener.onItemSelected(item);
    }
}
