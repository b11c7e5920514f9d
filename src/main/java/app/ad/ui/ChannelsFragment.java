/*
 * Shows a paged list of the channels of one city, given by the city_id and city_name arguments.
 * onCreateView returns null and sends no request when city_id is not positive. Otherwise it
 * attaches the adapter and a scroll listener and requests page 0. Reaching the last item calls
 * loadMore for the next page until the server reports the end. onApiResponse parses the "channels"
 * array into the shared list and posts a runnable that appends it to the adapter and clears
 * loading. A tapped channel is opened only when it has no stop time and some ads.
 */
package app.ad.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.EvleZa.ADMonitor.R;

import java.util.ArrayList;

import activity.HostActivity;
import app.ad.model.Channel;
import api.ApiClient;
import api.ApiResponse;
import util.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

// Вывод каналов города
public class ChannelsFragment extends BaseFragment implements ItemListener
{
    private View loadingIndicator;                      // Лоадер каналов
    private RecyclerView recyclerView;
    private ChannelsAdapter adapter;
    private boolean loading = false;                 // Прогружаю данные сейчас или нет
    /**
     * Copied from the response in the posted runnable; once true, loadMore returns without
     * requesting.
     */
    private boolean endReached = false;              // Закончились ли данные на сервере
    /**
     * Zero-based: page 0 is requested first, and loadMore adds one before each later request.
     */
    private int page = 0;                            // Страница результатов
    /**
     * Holds only the latest page: it is cleared and refilled on each response, then handed to the
     * adapter.
     */
    private final ArrayList<Channel> channels = new ArrayList();
    /**
     * Read from the "city_id" argument; a value that is not positive stops onCreateView before any
     * request.
     */
    private int cityId;                                 // id города по которому загружаю каналы

    // Загрузить каналы
    private void loadChannels()
    {
        // Set before the request. It is cleared in the runnable posted by onApiResponse, or when
        // the request fails.
        loading = true;
        ApiClient.requestChannels(this, 1, cityId, page);
    }

    // Загрузить еще
    private void loadMore()
    {
        // The listener has already set loading to true, so after the end it stays true and the
        // listener stops calling loadMore.
        if (endReached)
        {
            return;
        }

        page++;
        loadChannels();
    }

    // Запрос от сервера пришел
    @Override
    public void onApiResponse(ApiResponse apiResponse)
    {
        super.onApiResponse(apiResponse);

        // Если ошибка - страница будет запрошена снова при прокрутке до конца
        if (apiResponse.errorCode == 0)
        {
            // Undoes the increment made in loadMore, so the same page number is sent again on the
            // next scroll to the end.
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
            // A missing "channels" key throws a JSONException; it is logged, and nothing is
            // posted.
            JSONArray jsonArray = apiResponse.json.getJSONArray("channels");
            channels.clear();
            for (int i = 0; i < jsonArray.length(); i++)
            {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                channels.add(new Channel(jsonObject));
            }

            recyclerView.post(new Runnable()
            {
                @Override
                public void run()
                {
                    loadingIndicator.setVisibility(View.GONE);

                    int nCount = channels.size();

                    if (nCount > 0)
                    {
                        adapter.addItems(channels);
                        // New rows start at the old item count: 10 rows before and 5 new gives a
                        // count of 15 and a start of 10.
                        adapter.notifyItemRangeInserted(adapter.getItemCount() - nCount, nCount);
                    }

                    endReached = apiResponse.endReached;
                    // Cleared after the rows are added, so the scroll listener sees the new total
                    // before it can request again.
                    loading = false;
                }
            });

        }
        catch (Exception ex)
        {
            Logger.error("Error parsing channels " + ex.getMessage());
        }
    }

    // Выбрали канал
    @Override
    public void onItemSelected(Channel channel)
    {
        // Открываю только канал без времени остановки и с рекламой
        if ( (channel.stopTime.isEmpty() == false) || ( (channel.adsDirect <= 0) && (channel.adsSponsor <= 0) )  )
        {
            // Opening requires an empty stopTime and a positive adsDirect or adsSponsor: stopTime
            // "", adsDirect 0 and adsSponsor 3 opens the channel, while both counts at 0 returns
            // here.
            return;
        }

        host.openChannel(channel);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        try
        {
            setHasOptionsMenu(true);

            // Главное окно
            host = (HostActivity)getActivity();

            // Setup, the city check and the first request run only while rootView is null; when
            // the view is created again, only the title is set.
            if (rootView == null)
            {
                // Загружаю разметку списка каналов
                rootView = inflater.inflate(R.layout.lay_fragment_channels, container, false);
                loadingIndicator = rootView.findViewById(R.id._idc_channels_loading_indicator);
                recyclerView = rootView.findViewById(R.id._idc_channels_scroll);
                host.setTitle( getString(R.string._idc_channels) );

                // Определяю id города по которому надо каналы
                Bundle bundle = getArguments();
                cityId = bundle.getInt("city_id");

                // A missing "city_id" key reads as 0 and fails this check. rootView is already set
                // at this point, so a later onCreateView call skips setup and returns the
                // uninitialised layout.
                if (cityId <= 0)
                {
                    Logger.error("Error loading channels fragment, city is not set");
                    return null;
                }

                // Заполняю название города
                String cityName = bundle.getString("city_name");
                ( (TextView) rootView.findViewById(R.id._idc_channels_city_title) ).setText(cityName);

                // Адаптер для списка
                adapter = new ChannelsAdapter(this, R.layout.lay_row_channels, R.id._idc_row_channels_layout);

                // Список каналов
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

                            // For example, 6 visible children from position 14 out of 20 items
                            // gives 20 >= 20, so the next page is requested.
                            if (visibleItemCount + firstVisibleItem >= totalItemCount)
                            {
                                loading = true;
                                loadMore();
                            }
                        }
                    }
                });

                loadChannels();
            }
            else
            {
                host.setTitle( getString(R.string._idc_channels) );
            }

            return rootView;
        }
        catch (Exception ex)
        {
            Logger.error("Error loading channels fragment " + ex.getMessage());
            return null;
        }
    }
}
