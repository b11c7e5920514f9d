/*
 * Shows a paged list of cities and hands a tapped city to the host activity. onCreateView builds
 * the list and requests page 0 through ApiClient, and onApiResponse parses the "cities" array and
 * posts an update that appends the rows to CitiesAdapter. The scroll listener, loadNextPage and
 * the response handler share the loading, endReached and page fields, so the scroll listener sends
 * no new request while one is pending. The view is built once and returned as it is on later
 * calls.
 */
package app.ad.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.EvleZa.ADMonitor.R;

import app.ad.model.City;
import activity.HostActivity;
import api.ApiClient;
import api.ApiResponse;
import util.Logger;

public class CitiesFragment extends BaseFragment implements CityListener {
    private RecyclerView recyclerView;
    private CitiesAdapter adapter;

    /**
     * While loading is set, the scroll listener requests nothing. It is cleared in the posted UI
     * update of a successful response, or at once when the request fails.
     */
    private boolean loading = false;
    /**
     * Set from the server's endReached flag once a page has been shown; after that, loadNextPage
     * sends nothing.
     */
    private boolean endReached = false;
    /**
     * Zero-based page index sent with each request. It is raised before a next-page request and
     * lowered again when that request fails.
     */
    private int page = 0;

    /**
     * Holds only the rows of the latest response. It is cleared and refilled on each response
     * before being handed to the adapter.
     */
    private final ArrayList cities = new ArrayList();

    private View loadingIndicator;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            setHasOptionsMenu(true);
            host = (HostActivity) getActivity();

            // A view that was already built is returned with only the title reset, so the rows
            // already loaded stay and no new request goes out.
            if(rootView != null) {
                host.setTitle(getString(R.string._idc_cities));
                return rootView;
            }

            rootView = inflater.inflate(R.layout.lay_fragment_cities, container, false);
            loadingIndicator = rootView.findViewById(R.id._idc_cities_loading_indicator);
            recyclerView = rootView.findViewById(R.id._idc_cities_scroll);
            host.setTitle(getString(R.string._idc_cities));

            // This fragment is passed as the CityListener, so a tapped row reaches onCitySelected.
            adapter = new CitiesAdapter(this, R.layout.lay_row_cities, R.id._idc_row_cities_layout);
            recyclerView.setAdapter(adapter);
            // Request the next page once the list is scrolled down to its end
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView rv, int dx, int dy) {
                    super.onScrolled(rv, dx, dy);
                    if(dy > 0) {
                        if(loading) { return; }

                        // The cast requires the list's layout manager to be a LinearLayoutManager.
                        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                        int visibleItemCount = recyclerView.getChildCount();
                        int totalItemCount = layoutManager.getItemCount();
                        // True once the last item is on screen: for example, 3 visible rows
                        // starting at position 17 of 20 give 3 + 17 = 20, which meets the total of
                        // 20.
                        if(visibleItemCount + layoutManager.findFirstVisibleItemPosition() >= totalItemCount) {
                            // Set before the request so that further scroll events do nothing
                            // while it is pending.
                            loading = true;
                            loadNextPage();
                        }
                    }
                }
            });

            loadCities();
            return rootView;
        } catch (Exception e) {
            // Any failure while building the view is logged, and the method returns null instead
            // of a view.
            Logger.error("Error loading cities fragment " + e.getMessage());
        }

        return null;
    }

    private void loadCities() {
        loading = true;
        // The second argument, 1, is the request type that onApiResponse checks before parsing.
        ApiClient.getCities(this, 1, page);
    }

    private void loadNextPage() {
        // Once the last page is known, neither page nor the request changes.
        if(endReached) { return; }
        page++;
        loadCities();
    }

    @Override
    public void onApiResponse(ApiResponse response) {
        super.onApiResponse(response);
        // On a failed response the page is asked again on the next scroll to the end.
        if(response.errorCode == 0 || response.json == null) { page--; loading = false; return; }

        // Only responses of type 1, the type sent in loadCities, are parsed; other types are
        // ignored.
        if(response.type == 1) {
            try {
                JSONArray data = response.json.getJSONArray("cities");
                cities.clear();
                for (int i = 0; i < data.length(); i++) {
                    JSONObject c = data.getJSONObject(i);
                    cities.add(new City(c));
                }

                // The adapter and views are changed through post, so this work runs on the UI
                // thread whatever thread delivers the response.
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        loadingIndicator.setVisibility(View.GONE);
                        int inserted = cities.size();
                        if (inserted > 0) {
                            adapter.addItems(cities);
                            // The range is counted back from the adapter's count after addItems.
                            // For example, 30 items with 10 new gives positions 20 to 29.
                            adapter.notifyItemRangeInserted(adapter.getItemCount() - inserted, inserted);
                        }
                        // endReached and loading change only here, after the rows are added, so a
                        // scroll cannot ask for the next page before this one is shown.
                        endReached = response.endReached;
                        loading = false;
                    }
                });
            } catch (Exception e) {
                // On a parse error nothing is posted, so the list, loading and endReached keep
                // their values.
                Logger.error("Error parsing cities " + e.getMessage());
            }
        }
    }

    @Override
    public void onCitySelected(City city) {
        // The selected city is passed on to the host activity to open.
        host.openCity(city);
    }
}
