/*
 * Shows a paged list of the subcategories under one parent category and hands a tapped one to the
 * host activity. The parent id and name come from the fragment arguments, and the id is sent with
 * every ApiClient.getSubcategories call, starting at page 0. onApiResponse parses the
 * "subcategories" array into Category objects and posts an update that appends them to
 * CategoriesAdapter. The scroll listener, loadNextPage and the response handler share loading,
 * endReached and page, and the view is built once and reused.
 */
package app.ad.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.EvleZa.ADMonitor.R;

import app.ad.model.Category;
import activity.HostActivity;
import api.ApiClient;
import api.ApiResponse;
import util.Logger;

public class SubcategoriesFragment extends BaseFragment implements SubcategoryListener {
    private RecyclerView recyclerView;
    private CategoriesAdapter adapter;

    private boolean loading = false;
    /**
     * Taken from the server once a page is shown; afterwards, loadNextPage sends nothing.
     */
    private boolean endReached = false;
    /**
     * Zero-based page index, raised before each next-page request and lowered again when that
     * request fails.
     */
    private int page = 0;

    /**
     * Holds only the latest page's rows. It is cleared and refilled on each response before the
     * adapter takes them.
     */
    private final ArrayList subcategories = new ArrayList();

    private View loadingIndicator;

    /**
     * Read from "parent_category_id"; a value of zero or below stops the fragment from building
     * its list.
     */
    private int parentCategoryId;
    private String parentCategoryName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            setHasOptionsMenu(true);
            host = (HostActivity) getActivity();

            // A view that was already built is returned as it is with the title reset, so its rows
            // stay and no request is sent.
            if(rootView != null) {
                host.setTitle(getString(R.string._idc_subcategories));
                return rootView;
            }

            rootView = inflater.inflate(R.layout.lay_fragment_subcategories, container, false);
            loadingIndicator = rootView.findViewById(R.id._idc_subcategories_loading_indicator);
            recyclerView = rootView.findViewById(R.id._idc_subcategories_scroll);
            host.setTitle(getString(R.string._idc_subcategories));

            // A missing id reads as 0 and so fails the check below; if there are no arguments at
            // all, getArguments() returns null and the catch returns null.
            parentCategoryId = getArguments().getInt("parent_category_id");
            parentCategoryName = getArguments().getString("parent_category_name");
            if(parentCategoryId <= 0) {
                Logger.error("Error loading subcategories fragment, parent category is not set");
                // The error is logged, and no request is sent.
                return null;
            }

            TextView parentTitle = rootView.findViewById(R.id._idc_subcategories_parent_title);
            parentTitle.setText(parentCategoryName);

            // This fragment is passed as the SubcategoryListener, so taps reach
            // onSubcategorySelected.
            adapter = new CategoriesAdapter(this, R.layout.lay_row_categories, R.id._idc_row_categories_layout);
            recyclerView.setAdapter(adapter);
            // Request the next page once the list is scrolled down to its end
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView rv, int dx, int dy) {
                    super.onScrolled(rv, dx, dy);
                    if(dy > 0) {
                        // While loading is set, the scroll listener requests nothing. It is
                        // cleared in the posted UI update of a successful response, or at once
                        // when the request fails.
                        if(loading) { return; }

                        // The cast requires a LinearLayoutManager on the list.
                        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                        int visibleItemCount = recyclerView.getChildCount();
                        int totalItemCount = layoutManager.getItemCount();
                        // True once the last item is on screen: 4 rows shown from position 26 of
                        // 30 give 4 + 26 = 30, which equals the total.
                        if(visibleItemCount + layoutManager.findFirstVisibleItemPosition() >= totalItemCount) {
                            loading = true;
                            loadNextPage();
                        }
                    }
                }
            });

            loadSubcategories();
            return rootView;
        } catch (Exception e) {
            Logger.error("Error loading subcategories fragment " + e.getMessage());
        }

        return null;
    }

    private void loadSubcategories() {
        loading = true;
        // Request type 1 is the one onApiResponse parses.
        ApiClient.getSubcategories(this, 1, parentCategoryId, page);
    }

    private void loadNextPage() {
        // After the last page, neither page nor the request changes.
        if(endReached) { return; }
        page++;
        loadSubcategories();
    }

    @Override
    public void onApiResponse(ApiResponse response) {
        super.onApiResponse(response);
        // On a failed response the page is asked again on the next scroll to the end.
        if(response.errorCode == 0 || response.json == null) { page--; loading = false; return; }

        // Only responses of type 1 are parsed; other types are ignored.
        if(response.type == 1) {
            try {
                JSONArray data = response.json.getJSONArray("subcategories");
                subcategories.clear();
                for (int i = 0; i < data.length(); i++) {
                    JSONObject c = data.getJSONObject(i);
                    subcategories.add(new Category(c));
                }

                // Posted so the adapter and views change on the UI thread, whatever thread
                // delivers the response.
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        loadingIndicator.setVisibility(View.GONE);
                        int inserted = subcategories.size();
                        if (inserted > 0) {
                            adapter.addItems(subcategories);
                            // The range is counted back from the adapter's count after addItems.
                            // For example, 30 items with 10 new gives positions 20 to 29.
                            adapter.notifyItemRangeInserted(adapter.getItemCount() - inserted, inserted);
                        }
                        // Both fields change only after the rows are added, so no next page is
                        // asked for before this one appears.
                        endReached = response.endReached;
                        loading = false;
                    }
                });
            } catch (Exception e) {
                // On a parse error nothing is posted, so the rows, loading and endReached keep
                // their values.
                Logger.error("Error parsing categories " + e.getMessage());
            }
        }
    }

    @Override
    public void onSubcategorySelected(Category category) {
        // The chosen category is handed to the host activity to open.
        host.openSubcategory(category);
    }
}
