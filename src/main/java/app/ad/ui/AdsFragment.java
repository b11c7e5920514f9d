/*
 * Shows a paged list of ads filtered either by category tag or by channel. onCreateView reads
 * tag_id and channel_id, attaches the adapter and a scroll listener, and requests page 0. When the
 * last item comes into view, the listener calls loadMore, which raises page and requests again.
 * onApiResponse parses the title and one page of ads into the shared ads list. A posted runnable
 * then appends that page to the adapter, updates the header and clears loading. Tapping an ad
 * hands it to host.openAd.
 */
package app.ad.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.EvleZa.ADMonitor.R;

import java.util.ArrayList;

import activity.HostActivity;
import app.ad.model.Ad;
import api.ApiClient;
import api.ApiResponse;
import util.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

// Вывод рекламы
public class AdsFragment extends BaseFragment implements ResponseListener{

    private LinearLayout loadingLayout;              // Лоадер объявлений
    private RecyclerView recyclerView;
    private AdsAdapter adapter;
    /**
     * Set before each request and cleared after the page reaches the UI, or when the request
     * fails, so the scroll listener can't start a second request in between.
     */
    private boolean loading = false;                 // Прогружаю данные сейчас или нет
    /**
     * Copied from the response inside the posted runnable; once it is true, loadMore stops sending
     * requests.
     */
    private boolean endReached = false;              // Закончились ли данные на сервере
    /**
     * Zero-based: the first request sends 0, and loadMore adds one before each later request.
     */
    private int page = 0;                            // Страница результатов
    /**
     * Holds one page at a time: it is cleared and refilled on each response, then handed to the
     * adapter.
     */
    private ArrayList<Ad> ads = new ArrayList();  // Загруженная реклама
    private int tagId;                               // ID категоии что нужно загрузить
    private int channelId;                               // ID канала что нужно загрузить
    private String title;                            // заголовок списка
    private String cityName;                         // наименование города

    // Загрузить рекламу
    private void loadAds()
    {
        loading = true;
        ApiClient.requestAds(this, 1, tagId, channelId, page);
    }

    // Загрузить еще
    private void loadMore()
    {
        // The scroll listener has already set loading to true, so returning here leaves it true,
        // and the listener stops calling loadMore once the end is reached.
        if (endReached)
        {
            return;
        }

        page++;
        loadAds();
    }

    // Запрос от сервера пришел
    @Override
    public void onApiResponse(ApiResponse apiResponse)
    {
        super.onApiResponse(apiResponse);

        // Если ошибка - страница будет запрошена снова при прокрутке до конца
        if (apiResponse.errorCode == 0)
        {
            // Undoes the increment made in loadMore, so the same page number is sent on the next
            // scroll to the end.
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
            // A positive tagId builds the title from the tag fields: parent "Food" and tag "Milk"
            // give "Food / Milk", and an empty parent gives just "Milk". Otherwise the channel
            // name is used, and the city is kept for the header.
            if (tagId > 0)
            {
                String tagName = apiResponse.json.getString("tag_name");
                String tagParentName = apiResponse.json.getString("tag_parent_name");
                title = (tagParentName.isEmpty() ? "" : tagParentName + " / ") + tagName;
            }
            else
            {
                title = apiResponse.json.getString("channel_name");
                cityName = apiResponse.json.getString("city_name");
            }

            JSONArray jsonArray = apiResponse.json.getJSONArray("ads");
            // Cleared so ads holds only this page; earlier pages are already in the adapter.
            ads.clear();
            for (int i = 0; i < jsonArray.length(); i++)
            {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                ads.add(new Ad(jsonObject));
            }

            // The header and list updates run on the UI thread through View.post.
            recyclerView.post(new Runnable()
            {
                @Override
                public void run()
                {
                    loadingLayout.setVisibility(View.GONE);
                    ( (TextView) rootView.findViewById(R.id._idc_ads_parent_title) ).setText(title);

                    TextView tvCityName = rootView.findViewById(R.id._idc_ads_city_name);

                    // Если поиск идет по категориям то не отображаю город
                    // для каналов показываю обязательно
                    if (tagId > 0)
                    {
                        tvCityName.setVisibility(View.GONE);
                    }
                    else
                    {
                        tvCityName.setVisibility(View.VISIBLE);
                        tvCityName.setText(cityName);
                    }

                    int nCount = ads.size();

                    if (nCount > 0)
                    {
                        adapter.addItems(ads);
                        // New rows sit at the end of the adapter: with 20 rows before and 10
                        // added, getItemCount is 30 and the inserted range starts at 20.
                        adapter.notifyItemRangeInserted(adapter.getItemCount() - nCount, nCount);
                    }

                    endReached = apiResponse.endReached;
                    // loading is cleared only after the rows are in the adapter, so the scroll
                    // listener sees the new item count before it can ask for another page.
                    loading = false;
                }
            });

        }
        catch (Exception ex)
        {
            Logger.error("Error parsing ads " + ex.getMessage());
        }
    }

    @Override
    public void onAdSelected(Ad ad)
    {
        // По нажатию на объявление
        host.openAd(ad);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        try
        {
            setHasOptionsMenu(true);

            // Главное окно
            host = (HostActivity)getActivity();

            // rootView is kept when the view is created again, so setup and the first request run
            // once; later calls only set the title again.
            if (rootView == null)
            {
                // Загружаю разметку списка рекламы
                rootView = inflater.inflate(R.layout.lay_fragment_ads, container, false);
                loadingLayout = rootView.findViewById(R.id._idc_ads_loading_layout);
                recyclerView = rootView.findViewById(R.id._idc_ads_scroll);
                host.setTitle( getString(R.string._idc_ads) );

                Bundle bundle = getArguments();
                // Missing keys read as 0. With tag_id 0, onApiResponse takes the channel branch.
                tagId = bundle.getInt("tag_id");
                channelId = bundle.getInt("channel_id");

                // Адаптер для списка
                adapter = new AdsAdapter(this, R.layout.lay_row_ads, R.id._idc_row_ads_layout);

                // Список рекламы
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
                            LinearLayoutManager layoutManager = (LinearLayoutManager)recyclerView.getLayoutManager();

                            int visibleItemCount = recyclerView.getChildCount();
                            int totalItemCount = layoutManager.getItemCount();
                            int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

                            // True once the last item is visible: 5 children from position 15 out
                            // of 20 items gives 20 >= 20, so the next page is requested.
                            if (visibleItemCount + firstVisibleItem >= totalItemCount)
                            {
                                loading = true;
                                loadMore();
                            }
                        }
                    }
                });

                loadAds();
            }
            else
            {
                host.setTitle( getString(R.string._idc_ads) );
            }

            return rootView;
        }
        catch (Exception ex)
        {
            Logger.error("Error loading ads fragment " + ex.getMessage());
            return null;
        }
    }
}
