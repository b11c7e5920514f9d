/*
 * Shows one ad's details. onCreateView inflates the layout once, reads the ad_id argument and
 * requests that ad. onApiResponse parses the "ad" object and posts showAd to the view. showAd
 * fills the text fields, sets the player source and rebuilds the channel, category, advertiser and
 * brand rows. The stored ad, rootView and the player are shared with the lifecycle methods:
 * onPause resets the player, onResume sets its source again from the stored ad, and onDestroy
 * releases the player found in the view.
 */
package app.ad.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.EvleZa.ADMonitor.R;
import com.EvleZa.ADMonitor.Util._cls_MediaPlayer;

import activity.HostActivity;
import app.ad.model.Ad;
import app.ad.model.Advertiser;
import app.ad.model.Brand;
import app.ad.model.Category;
import app.ad.model.Channel;
import api.ApiClient;
import api.ApiResponse;
import util.Logger;

// Вывод рекламы
public class AdFragment extends BaseFragment
{
    /**
     * Found in onCreateView and hidden in showAd, so showAd depends on onCreateView having run
     * first.
     */
    private View loadingIndicator;
    /**
     * Null until onApiResponse parses a response; every show method reads it, so they only run
     * after parsing succeeds.
     */
    private Ad ad;
    /**
     * Read from the "ad_id" argument in onCreateView; a missing key reads as 0.
     */
    private int adId;
    /**
     * Stays null until showAd runs, so onPause and onResume skip the player until an ad has been
     * shown.
     */
    private _cls_MediaPlayer mediaPlayer;

    // Загрузить рекламу
    private void loadAd()
    {
        // The 1 passed here is the type that onApiResponse checks before parsing, so responses
        // with any other type are ignored.
        ApiClient.requestAd(this, 1, adId);
    }

    // Показать рекламу
    private void showAd()
    {
        // Any exception, such as a null field in the ad, stops filling at that point and is only
        // logged, so the sections after it keep their inflated defaults.
        try
        {
            // Убираю загрузчик
            loadingIndicator.setVisibility(View.GONE);

            ( (TextView) rootView.findViewById(R.id._idc_ad_title) ).setText(ad.title);
            ( (TextView) rootView.findViewById(R.id._idc_ad_description) ).setText(ad.description);

            // Показываю тип контента, если он задан
            TextView tvTypeContent = rootView.findViewById(R.id._idc_ad_type_content);
            // A null typeContent throws here and ends showAd through the catch below.
            if ( ad.typeContent.isEmpty() )
            {
                tvTypeContent.setVisibility(View.GONE);
            }
            else
            {
                tvTypeContent.setText(ad.typeContent);
            }

            ( (TextView) rootView.findViewById(R.id._idc_ad_rotations) ).setText(String.valueOf(ad.cntRotations) );
            ( (TextView) rootView.findViewById(R.id._idc_ad_channels) ).setText(String.valueOf(ad.cntChannels) );
            ( (TextView) rootView.findViewById(R.id._idc_ad_seconds) ).setText(String.valueOf(ad.volumeRotations) );
            ( (TextView) rootView.findViewById(R.id._idc_ad_start_time) ).setText(ad.startTime);
            ( (TextView) rootView.findViewById(R.id._idc_ad_end_time) ).setText(ad.endTime);
            ( (TextView) rootView.findViewById(R.id._idc_ad_duration) ).setText(ad.duration);

            // Assigned only after ad is set. onPause and onResume rely on this when they check this
            // field for null.
            mediaPlayer = rootView.findViewById(R.id._idc_ad_media_player);
            // onResume repeats this same call after onPause has reset the player.
            mediaPlayer.setSource(ad.mediaUrl, ad.isVideo);

            // отображаю каналы
            showChannels();

            // показываю категории
            showCategories();

            // показываю рекламодателей
            showAdvertisers();

            // показ брендов
            showBrands();
        }
        catch (Exception ex)
        {
            Logger.error("Error showing ad " + ex.getMessage());
        }
    }

    // Показ рекламодателей
    private void showAdvertisers()
    {
        // Cleared first, so a second call replaces the rows instead of appending a duplicate set.
        LinearLayout llAdvertisers = rootView.findViewById(R.id._idc_ad_advertisers_layout);
        llAdvertisers.removeAllViews();

        // One inflated row per advertiser, added in list order; an empty list leaves the container
        // empty.
        for (int nIndex = 0; nIndex < ad.advertisers.size(); nIndex ++)
        {
            Advertiser advertiser = ad.advertisers.get(nIndex);

            // Загружаю макет строки
            LinearLayout layout = (LinearLayout)LayoutInflater.from(getActivity()).inflate(R.layout.lay_row_ad_advertiser, llAdvertisers, false);

            // Имя рекламодателя
            TextView tvName = layout.findViewById(R.id._idc_row_ad_advertiser);
            tvName.setText(advertiser.tagName);
            tvName.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    // host is cast from getActivity in onCreateView; the click passes the
                    // advertiser captured for this row.
                    host.openAdvertiser(advertiser);
                }
            });

            llAdvertisers.addView(layout);
        }
    }

    // Показ брендов
    private void showBrands()
    {
        LinearLayout llBrands = rootView.findViewById(R.id._idc_ad_brands_layout);
        // Cleared before filling, as in showAdvertisers, so repeated calls never duplicate rows.
        llBrands.removeAllViews();

        for (int nIndex = 0; nIndex < ad.brands.size(); nIndex ++)
        {
            final Brand brand = ad.brands.get(nIndex);

            // Загружаю макет строки
            LinearLayout layout = (LinearLayout)LayoutInflater.from(getActivity()).inflate(R.layout.lay_row_ad_brand, llBrands, false);

            // Имя бренда
            TextView tvName = layout.findViewById(R.id._idc_row_ad_brand);
            tvName.setText(brand.tagName);
            tvName.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    host.openBrand(brand);
                }
            });

            llBrands.addView(layout);
        }
    }

    // Отображаю все категории
    private void showCategories()
    {
        // Each category becomes one row, in list order.
        LinearLayout llCategories = rootView.findViewById(R.id._idc_ad_categories_layout);
        llCategories.removeAllViews();

        for (int nIndex = 0; nIndex < ad.categories.size(); nIndex ++)
        {
            final Category category = ad.categories.get(nIndex);

            // Загружаю макет строки
            LinearLayout layout = (LinearLayout)LayoutInflater.from(getActivity()).inflate(R.layout.lay_row_ad_category, llCategories, false);

            // Родительская категория
            TextView tvCategoryParent = layout.findViewById(R.id._idc_row_ad_category_parent);
            // A tagParentId of -1 means there is no parent to show. Both the parent label and the
            // delimiter are hidden, so only the category name remains. Any other value shows the
            // parent name as its own link.
            if (category.tagParentId == -1)
            {
                tvCategoryParent.setVisibility(View.GONE);

                TextView tvCategoryDelimiter = layout.findViewById(R.id._idc_row_ad_category_delimiter);
                tvCategoryDelimiter.setVisibility(View.GONE);
            }
            else
            {
                tvCategoryParent.setText(category.tagParentName);
                tvCategoryParent.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View v)
                    {
                        host.openParentCategory(category);
                    }
                });
            }

            // Категория
            TextView tvCategory = layout.findViewById(R.id._idc_row_ad_category);
            tvCategory.setText(category.tagName);
            tvCategory.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    host.openCategory(category);
                }
            });

            llCategories.addView(layout);
        }
    }

    // Показываю использование каналов
    private void showChannels()
    {
        LinearLayout llChannels = rootView.findViewById(R.id._idc_ad_channels_layout);
        // Cleared before filling, so calling showChannels again replaces the channel rows.
        llChannels.removeAllViews();

        for (int nIndex = 0; nIndex < ad.channels.size(); nIndex ++)
        {
            final Channel channel = ad.channels.get(nIndex);

            // Загружаю макет строки
            LinearLayout layout = (LinearLayout)LayoutInflater.from(getActivity()).inflate(R.layout.lay_row_ad_channel, llChannels, false);

            // Имя канала
            TextView tvChannelName = layout.findViewById(R.id._idc_row_ad_channel_name);
            tvChannelName.setText(channel.channelName);
            tvChannelName.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    host.openChannel(channel);
                }
            });

            // Город написан в скобках
            TextView tvChannelCity = layout.findViewById(R.id._idc_row_ad_channel_city);
            // A city name such as Kazan is shown as (Kazan).
            tvChannelCity.setText("(" + channel.cityName + ")");

            // Использование в прямых эфирах
            TextView tvAdsDirect = layout.findViewById(R.id._idc_row_ad_channel_ads_direct);
            tvAdsDirect.setText(String.valueOf(channel.adsDirect));

            // Даата первого использования
            TextView tvStartDate = layout.findViewById(R.id._idc_row_ad_channel_start_date);
            tvStartDate.setText(String.valueOf(channel.minStartAt));

            // Дата последнего использования
            TextView tvEndDate = layout.findViewById(R.id._idc_row_ad_channel_end_date);
            tvEndDate.setText(String.valueOf(channel.maxStartAt));

            llChannels.addView(layout);
        }
    }

    // Запрос от сервера пришел
    @Override
    public void onApiResponse(ApiResponse apiResponse)
    {
        super.onApiResponse(apiResponse);

        // Если ошибка
        if (apiResponse.errorCode == 0)
        {
            // When errorCode is 0 the method returns without touching the view, so the loading
            // indicator stays visible.
            return;
        }

        // Only a response of type 1 with a JSON body is parsed; type 1 is the value sent by
        // loadAd.
        if ( (apiResponse.json == null) || (apiResponse.type != 1) )
        {
            return;
        }

        try
        {
            // If the JSON lacks "ad" or fails to parse, the exception is logged below, ad keeps
            // its previous value and nothing is posted.
            ad = new Ad( apiResponse.json.getJSONObject("ad"));

            // View.post queues showAd on the UI thread, so the views are changed on that thread
            // whichever thread delivers the response.
            rootView.post(new Runnable()
            {
                @Override
                public void run()
                {
                    showAd();
                }
            });

        }
        catch (Exception ex)
        {
            Logger.error("Error parsing ad " + ex.getMessage());
        }
    }

    // Останавливаю плеер
    @Override
    public void onPause()
    {
        super.onPause();
        if (mediaPlayer != null)
        {
            // reset stops playback; the source stays in ad, which lets onResume restore it.
            mediaPlayer.reset();
        }
    }

    // Заново задаю источник плеера
    @Override
    public void onResume()
    {
        super.onResume();
        if (mediaPlayer != null)
        {
            // ad is non-null here because mediaPlayer is only assigned inside showAd, after ad was
            // set.
            mediaPlayer.setSource(ad.mediaUrl, ad.isVideo);
        }
    }

    // Экран закрыт - останавливаю таймер плеера
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // The player is inflated with the view, before the ad loads, so it is looked up here.
        if (rootView != null)
        {
            ( (_cls_MediaPlayer) rootView.findViewById(R.id._idc_ad_media_player) ).release();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        try
        {
            setHasOptionsMenu(true);

            // Главное окно
            host = (HostActivity)getActivity();

            // rootView is kept when the fragment's view is created again, so inflating and the ad
            // request happen only the first time; later calls only set the title again.
            if (rootView == null)
            {
                // Загружаю разметку рекламы
                rootView = inflater.inflate(R.layout.lay_fragment_ad, container, false);
                host.setTitle( getString(R.string._idc_ad) );

                loadingIndicator = rootView.findViewById(R.id._idc_ad_loading_indicator);

                Bundle bundle = getArguments();
                // getArguments gives null for a fragment created without arguments; getInt then
                // throws, and the catch returns null.
                adId = bundle.getInt("ad_id");

                loadAd();
            }
            else
            {
                host.setTitle( getString(R.string._idc_ad) );
            }

            return rootView;
        }
        catch (Exception ex)
        {
            Logger.error("Error loading ad fragment " + ex.getMessage());
            // With null returned, the fragment shows no view.
            return null;
        }
    }
}
