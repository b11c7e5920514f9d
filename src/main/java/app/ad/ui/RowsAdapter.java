/*
 * Keeps a growing list of items for a RecyclerView and leaves only row binding and tap handling to
 * each subclass.
 */
package app.ad.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a paged list: addItems appends a page, and a tap on a row's view rowClickId hands
 * that row's item to onRowClick.
 */
abstract class RowsAdapter<T> extends RecyclerView.Adapter<RowsAdapter.RowHolder> {
    private final ArrayList<T> items = new ArrayList<>();
    private final int rowLayout;
    private final int rowClickId;

    RowsAdapter(int rowLayout, int rowClickId) {
        this.rowLayout = rowLayout;
        this.rowClickId = rowClickId;
    }

    /**
     * Only appends; no notify call is made here, so the new rows appear once the caller notifies
     * the adapter.
     */
    public void addItems(List<T> page) {
        items.addAll(page);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with attachToRoot false, because RecyclerView attaches the row itself.
        return new RowHolder(LayoutInflater.from(parent.getContext()).inflate(rowLayout, parent, false));
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        final T item = items.get(position);
        bind(holder.itemView, item);
        // A fresh listener is set on every bind because holders are recycled. Capturing item keeps
        // a tap tied to the item shown right now. The row layout has to contain a view with
        // rowClickId, or findViewById returns nothing to set the listener on.
        holder.itemView.findViewById(rowClickId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRowClick(item);
            }
        });
    }

    protected abstract void bind(View row, T item);

    protected abstract void onRowClick(T item);

    /**
     * Holds nothing beyond the row view; subclasses look up their views in bind.
     */
    static class RowHolder extends RecyclerView.ViewHolder {
        RowHolder(View itemView) {
            super(itemView);
        }
    }
}
