/*
 * Shows a paged list of categories. onCreateView attaches the adapter and a scroll listener and
 * requests page 0. When the listener sees the last item, it calls loadMore, which raises page and
 * requests the next page unless the server reported the end. onApiResponse parses the "categories"
 * array into the shared list and posts a runnable that appends it to the adapter and clears
 * loading. A tapped category is passed to host.openSubcategory.
 */
package app.ad.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.EvleZa.ADMonitor.R;

import java.util.ArrayList;

import activity.HostActivity;
import app.ad.model.Category;
import api.ApiClient;
import api.ApiResponse;
import util.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

// Вывод категорий
public class CategoriesFragment extends BaseFragment implements SubcategoryListener
{
    private View loadingIndicator;                   // Лоадер категорий
    private RecyclerView recyclerView;
    private CategoriesAdapter adapter;
    /**
     * Guards the scroll listener. It is true from each request until the posted runnable clears
     * it, or until the request fails.
     */
    private boolean loading = false;                 // Прогружаю данные сейчас или нет
    /**
     * Set from the response in the posted runnable; once true, loadMore sends no more requests.
     */
    private boolean endReached = false;              // Закончились ли данные на сервере
    /**
     * Zero-based: the first request sends 0, and each loadMore adds one.
     */
    private int page = 0;                            // Страница результатов
    /**
     * Holds one page at a time; each response clears and refills it before the page is handed to
     * the adapter.
     */
    private final ArrayList<Category> categories = new ArrayList();

    // Загрузить категории
    private void loadCategories()
    {
        loading = true;
        ApiClient.requestCategories(this, 1, page);
    }

    // Загрузить еще
    private void loadMore()
    {
        // The listener has already set loading to true, so after the end it stays true and no more
        // loadMore calls are made.
        if (endReached)
        {
            return;
        }

        page++;
        loadCategories();
    }

    // Запрос от сервера пришел
    @Override
    public void onApiResponse(ApiResponse apiResponse)
    {
        super.onApiResponse(apiResponse);

        // Если ошибка - страница будет запрошена снова при прокрутке до конца
        if (apiResponse.errorCode == 0)
        {
            // Undoes the increment from loadMore, so the same page is requested on the next scroll
            // to the end.
            page--;
            loading = false;
            return;
        }

        if ( (apiResponse.json == null) || (apiResponse.type != 1) )
        {
            return;
        }

        try
        {
            // A missing "categories" key throws a JSONException; it is logged below, and nothing
            // is posted.
            JSONArray jsonArray = apiResponse.json.getJSONArray("categories");
            categories.clear();
            for (int i = 0; i < jsonArray.length(); i++)
            {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                categories.add(new Category(jsonObject));
            }

            recyclerView.post(new Runnable()
            {
                @Override
                public void run()
                {
                    loadingIndicator.setVisibility(View.GONE);

                    int nCount = categories.size();

                    if (nCount > 0)
                    {
                        adapter.addItems(categories);
                        // The inserted range starts at the old item count: 40 rows before and 20
                        // new gives a count of 60 and a start of 40.
                        adapter.notifyItemRangeInserted(adapter.getItemCount() - nCount, nCount);
                    }

                    endReached = apiResponse.endReached;
                    // Cleared only after the rows are added, so the listener measures the new
                    // total before it can request again.
                    loading = false;
                }
            });

        }
        catch (Exception ex)
        {
            Logger.error("Error parsing categories " + ex.getMessage());
        }
    }

    // Выбрали категорию
    @Override
    public void onSubcategorySelected(Category category)
    {
        host.openSubcategory(category);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        try
        {
            setHasOptionsMenu(true);

            // Главное окно
            host = (HostActivity)getActivity();

            // Setup and the first request run only while rootView is still null; when the view is
            // created again, only the title is set.
            if (rootView == null)
            {
                // Загружаю разметку списка категорий
                rootView = inflater.inflate(R.layout.lay_fragment_categories, container, false);
                loadingIndicator = rootView.findViewById(R.id._idc_categories_loading_indicator);
                recyclerView = rootView.findViewById(R.id._idc_categories_scroll);
                host.setTitle( getString(R.string._idc_categories) );

                // Адаптер для списка
                adapter = new CategoriesAdapter(this, R.layout.lay_row_categories, R.id._idc_row_categories_layout);

                // Список категорий
                recyclerView.setAdapter(adapter);

                // Смотрю когда дошел до конца страницы и нужно грузить еще
                recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
                {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy)
                    {
                        super.onScrolled(recyclerView, dx, dy);

                        // Only downward scrolls are checked, and only when no request is in
                        // flight.
                        if ( (dy > 0) && (loading == false) )
                        {
                            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                            int visibleItemCount = recyclerView.getChildCount();
                            int totalItemCount = layoutManager.getItemCount();
                            int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

                            // For example, 8 visible children from position 12 out of 20 items
                            // gives 20 >= 20, which triggers loadMore.
                            if (visibleItemCount + firstVisibleItem >= totalItemCount)
                            {
                                loading = true;
                                loadMore();
                            }
                        }
                    }
                });

                loadCategories();
            }
            else
            {
                host.setTitle( getString(R.string._idc_categories) );
            }

            return rootView;
        }
        catch (Exception ex)
        {
            Logger.error("Error loading categories fragment " + ex.getMessage());
            return null;
        }
    }
}
