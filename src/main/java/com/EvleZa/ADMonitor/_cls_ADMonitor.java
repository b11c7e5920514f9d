package com.EvleZa.ADMonitor;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.net.HttpURLConnection;

import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.core.view.ViewCompat;

import app.ad.model.Ad;
import app.ad.model.Advertiser;
import app.ad.model.Brand;
import app.ad.model.Category;
import app.ad.model.Channel;
import app.ad.model.City;
import app.ad.model.UserSession;

import app.ad.ui.AdFragment;
import app.ad.ui.AdsFragment;
import app.ad.ui.CategoriesFragment;
import app.ad.ui.ChannelsFragment;
import app.ad.ui.CitiesFragment;
import app.ad.ui.HomeFragment;
import app.ad.ui.HtmlFragment;
import app.ad.ui.LogonFragment;
import app.ad.ui.ProfileFragment;
import app.ad.ui.SearchFragment;
import app.ad.ui.SubcategoriesFragment;

import activity.HostActivity;

import api.ApiCallback;
import api.ApiClient;
import api.ApiResponse;

import util.AdTracker;
import util.Logger;
import util.ToastHelper;

/**
 * Single activity that hosts every screen in one container. Each screen has an integer code from 1
 * to 12. openFragment maps the code to a fragment and also uses it as the back stack entry name,
 * and goBack parses that name back to pick the dock item, so every added entry must be named with
 * a number.
 */
public class _cls_ADMonitor extends AppCompatActivity
		implements HostActivity,
		BottomNavigationView.OnNavigationItemSelectedListener,
		ApiCallback {

	/**
	 * Tracks the dock item treated as current. onNavigationItemSelected ignores a reselect of this
	 * value, and goBack finishes the activity only when it equals the home item.
	 */
	private int dockItemId = R.id._idc_dock_home;
	private BottomNavigationView bottomNav;
	/**
	 * Static and assigned in onCreate. Dock updates and login results are posted through it, so
	 * they run on the main thread's message queue and need it to be set first.
	 */
	public static View contentView;

	private SharedPreferences prefs = null;
	private ApiClient apiClient = null;
	private AdTracker adTracker = null;

	// region Создание и инициализация активности

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		// All setup shares one try block. An exception is only logged, which can leave the later
		// fields unassigned.
		try
		{
			super.onCreate( savedInstanceState );

			// Настраиваем окно активности
			WindowCompat.enableEdgeToEdge( getWindow() );

			// Получаем контроллер системных панелей окна
			final WindowInsetsControllerCompat windowInsetsController =
					new WindowInsetsControllerCompat( getWindow(), getWindow().getDecorView() );

			// Настраиваем вид строки статуса
			windowInsetsController.setAppearanceLightStatusBars( true );

			// Настраиваем вид строки навигации
			windowInsetsController.setAppearanceLightNavigationBars( true );

			// Устанавливаем разметку активности
			setContentView( R.layout.lay_main );

			// Контент активности содержит фрагмент
			contentView = getWindow().getDecorView().findViewById( android.R.id.content );

			// Находим тулбар
			Toolbar toolbar = findViewById( R.id._idc_toolbar );

			// Регистрируем тулбар активности
			setSupportActionBar( toolbar );

			// При смене размеров контента устанавливаем паддинги
			ViewCompat.setOnApplyWindowInsetsListener( contentView, ( view, insets ) -> {
				// Only vertical padding is applied; left and right padding are always zero.
				view.setPadding(
						0, insets.getInsets( WindowInsetsCompat.Type.systemBars() ).top,
						0, insets.getInsets( WindowInsetsCompat.Type.systemBars() ).bottom
				);
				// The same insets object is returned unchanged.
				return insets;
			} );

			// Получаем панель действий
			ActionBar actionBar = getSupportActionBar();

			if ( actionBar != null )
			{
				// Устанавливаем заголовок тулбара
				actionBar.setTitle( getString( R.string._idc_app_name ) );
			}

			// The toolbar arrow and the system back button both end in goBack, so they behave the
			// same.
			toolbar.setNavigationOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick( View v ) {
					goBack();
				}
			} );

			// Получаем нижнее меню навигации
			bottomNav = findViewById( R.id._idc_dock );

			// Устанавливаем слушатель активации пунктов меню
			bottomNav.setOnNavigationItemSelectedListener( this );

			// Доступ к данным приложения
			prefs = PreferenceManager.getDefaultSharedPreferences( this );

			// Восстанавливаем данные приложения
			loadState();

			// Инициализируем загрузчики данных
			apiClient = new ApiClient( getApplicationContext() );
			// loadState has already filled UserSession at this point, so the check below sees the
			// stored id; 0 is the default when nothing was stored. In the auto-login branch no
			// screen is opened here; onApiResponse opens home.
			adTracker = new AdTracker( this );

			// Если пользователь не вошел - показываем главную страницу
			if ( UserSession.userId == 0 )
			{
				// Загрузка пунктов меню и рекламы на главную страницу
				openFragment( 1, null, true );
			}
			else
			{
				// Попытка входа с ранее сохраненными данными
				ApiClient.autoLogin( this, 1,
						UserSession.userId, UserSession.encryptedPassword
				);
			}

			// Слушаем нажатие на кнопку НАЗАД
			getOnBackPressedDispatcher()
					.addCallback( this, new OnBackPressedCallback( true ) {
						@Override
						public void handleOnBackPressed() {
							// System back is routed to the same goBack as the toolbar arrow.
							goBack();
						}
					}
				);
		}
		catch ( Exception error )
		{
			// Логируем ошибку
			Logger.error( "Load main activity error " + error.getMessage() );

			// Покажем ошибку в окне отладки
			error.printStackTrace();
		}
	}

	// endregion

	// region Стек переходов

	private void clearBackStack()
	{
		// Получаем менеджер фрагментов
		FragmentManager fm = getSupportFragmentManager();

		// Если был переход...
		if ( fm.getBackStackEntryCount() > 0 )
		{
			// То удаляем весь стек переходов
			fm.popBackStack( fm.getBackStackEntryAt( 0 ).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE );
		}

		// Настройка действий в панели действий
		updateActionBar();
	}

	// endregion

	// region Навигация и выбор пунктов меню

	private void selectDockForFragment( int id )
	{
		// Maps a screen code to its dock item. Codes 9 to 11 belong to catalog, 12 to channels,
		// and 4 to 8 to profile. An unknown code leaves the selection as it is. dockItemId is
		// assigned before setSelectedItemId because that call fires the selection listener, which
		// then sees an equal id and does not open a second screen.
		switch( id )
		{
			case 1:         // Главная
				// Переход к форме главной страницы
				dockItemId = R.id._idc_dock_home;
				bottomNav.setSelectedItemId( R.id._idc_dock_home );
				break;

			case 2:         // Категории
			case 9:         // Подкатегории
			case 10:        // Объявления по тегу
			case 11:        // Объявление
				// Переходы к форме каталога
				dockItemId = R.id._idc_dock_catalog;
				bottomNav.setSelectedItemId( R.id._idc_dock_catalog );
				break;

			case 3:         // Каналы размещения
			case 12:        // Города
				// Переходы к форме списка каналов
				dockItemId = R.id._idc_dock_channels;
				bottomNav.setSelectedItemId( R.id._idc_dock_channels );
				break;

			case 4:         // Профиль
			case 5:         // Текстовая страница
			case 6:         // Текстовая страница
			case 7:         // Логин
			case 8:         // Поиск
					// Переходы к форме входа в свой профиль
					dockItemId = R.id._idc_dock_profile;
					bottomNav.setSelectedItemId( R.id._idc_dock_profile );
					break;

			default:
				break;
		}
	}

	/**
	 * Entry names come from openFragment as numeric strings; any other name makes parseInt throw
	 * NumberFormatException.
	 */
	public void goBack()
	{
		// Получаем менеджер фрагментов
		FragmentManager fm = getSupportFragmentManager();

		// Получаем размер стека переходов
		int count = fm.getBackStackEntryCount();

		// Если в стеке больше одного перехода - возвращаемся назад
		if ( count > 1 )
		{
			// Получаем имя перехода под текущим - он будет показан после удаления
			String entry = fm.getBackStackEntryAt( count - 2 ).getName();

			// Удаляем текущий переход
			fm.popBackStack();

			// Выбираем пункт для показанного перехода. Фрагменты отличаются
			// кодом.
			selectDockForFragment( Integer.parseInt( entry ) );
		}
		else
		{
			// With one entry or none, back on home closes the activity. On any other dock item it
			// returns to the home screen instead.
			if ( dockItemId == R.id._idc_dock_home )
			{
				finish();
			}
			else
			{
				fm.popBackStack();
				openFragment( 1, null, true );
			}
		}

		// Настройка действий в панели действий
		updateActionBar();
	}

	// endregion

	@Override
	public boolean onNavigationItemSelected( MenuItem item )
	{
		// Берем идентификатор пункта меню
		int id = item.getItemId();

		// Если выбран другой пункт меню...
		if ( id != dockItemId )
		{
			// Запоминаем идентификатор активного пункта
			dockItemId = id;

			// Проверяем пункты меню
			switch( dockItemId )
			{
				// Home and catalog empty the back stack first, so their screen becomes the base
				// entry. Channels and profile are pushed on top of whatever is already there.
				case R.id._idc_dock_home:
					{
						// Убираем из стека переходы
						clearBackStack();

						// И показываем главную страницу
						showFragment( 1, null );
					}
					break;

				case R.id._idc_dock_catalog:
					{
						// Убираем из стека переходы
						clearBackStack();

						// Показываем каталог без переходов
						showFragment( 2, null );
					}
					break;

				// The channels dock opens the city list (12), not the channel list (3). Channels
				// are reached through openCity.
				case R.id._idc_dock_channels:
					{
						// Показываем список городов
						showFragment( 12, null );
					}
					break;

				case R.id._idc_dock_profile:
					{
						// Показываем профиль
						showFragment( 4, null );
					}
					break;
			}
		}

		// Returning true for every item, reselection included, keeps the tapped item displayed as
		// selected.
		return true;
	}

	// region Просмотр информационных рекламных данных

	private void showFragment( int id, Bundle data )
	{
		openFragment( id, data, true );
	}

	/**
	 * Codes 3, 10 and 11 are replaced for users who are not logged in: the profile screen is
	 * shown, data is dropped and the code becomes 4. The stack entry name and the dock then match
	 * the screen actually shown. An unknown code is logged and no transaction is made.
	 */
	private void openFragment( int id, Bundle data, boolean add )
	{
		// Сюда попадаем при переходе в области пунктов меню
		// или в результате какой-то активности пользователя

		// Создаем фрагмент
		Fragment fragment = null;

		switch( id )
		{
			case 1:		// Главная страница с кнопками и рекламой
				fragment = new HomeFragment();
				break;

			case 2:		// Список категорий
				fragment = new CategoriesFragment();
				break;

			case 3:        // Список каналов размещения
				// Не позволяем видеть список каналов неавторизованным пользователям
				if ( UserSession.isLoggedIn() )
				{
					fragment = new ChannelsFragment();
				}
				else
				{
					// Redirect for a user who is not logged in; see the note above openFragment.
					fragment = new ProfileFragment();

					// Параметров нет, сбрасываем
					data = null;

					// И корректируем идентификатор фрагмента
					id = 4;
				}

				break;

			case 4:      // Форма входа и аутентификация пользователя
				fragment = new ProfileFragment();
				break;

			case 5:    // Текстовые страницы
			case 6:
				// Тип текста передается в параметрах
				fragment = new HtmlFragment();
				break;

			case 7:		// Вход в профиль пользователя
				fragment = new LogonFragment();
				break;

			case 8:       // Поиск
				{
					fragment = new SearchFragment();
				}
				break;

			case 9:	// Список подкатегорий
				fragment = new SubcategoriesFragment();
				break;

			case 10:          // Объявления по тегу
			case 11:          // Одно объявление
				{
					// Объявления видят только
					// авторизованные пользователи
					if ( UserSession.isLoggedIn() )
					{
						// Если запрос на список по тегу...
						if ( id == 10 )
						{
							fragment = new AdsFragment();
						}

						// Если запрос на отдельное объявление...
						if ( id == 11 )
						{
							fragment = new AdFragment();
						}
					}
					else
					{
						fragment = new ProfileFragment();

						// Параметров нет, сбрасываем
						data = null;

						// И корректируем идентификатор фрагмента
						id = 4;
					}
				}
				break;

			case 12:   // Загрузка списка городов или продолжение работы с ним
				fragment = new CitiesFragment();
				break;

			default:
				Logger.error( "Fragment not found, id=" + id );
				return;
		}

		// Если фрагмента нет - ничего не делаем
		if ( fragment == null )
		{
			return;
		}

		// Передаем во фрагмент данные
		if ( data != null )
		{
			// Arguments are attached only when data is present, so screens opened with null get
			// none.
			fragment.setArguments( data );
		}

		// Создаем транзакцию
		FragmentTransaction transaction =
				getSupportFragmentManager().beginTransaction();

		// Помещаем в транзакцию новый фрагмент
		transaction.replace(
				R.id._idc_center_fragment, fragment
		);

		// Если надо - добавляем транзакцию в стек переходов
		if ( add )
		{
			// Имя транзакции - идентификатор фрагмента
			transaction.addToBackStack( String.valueOf( id ) );
		}

		// Выполняем транзакцию
		transaction.commit();

		// В очереди сообщений главного цикла приложения
		// запускаем смену состояния пункта нижнего меню
		int shownId = id;
		// shownId is a copy because id may be reassigned above, and the anonymous class can
		// capture only effectively final locals. Posting delays the dock change until the current
		// call returns, including when openFragment runs from inside onNavigationItemSelected.
		contentView.post( new Runnable() {
			@Override
			public void run() {
				selectDockForFragment( shownId );
			}
		} );
	}

	@Override
	public void setTitle( String title )
	{
		// Заходим в панель действий
		getSupportActionBar().setTitle( title );

		// Настраиваем кнопки и меню
		updateActionBar();
	}

	/**
	 * Called after stack changes and title changes so the toolbar follows the current stack.
	 */
	private void updateActionBar()
	{
		// Получаем интерфейс стека переходов
		FragmentManager fm = getSupportFragmentManager();

		// Получаем доступ к панели действий
		ActionBar ab = getSupportActionBar();

		// Кнопку возврата показываем, если в стеке переходов есть переходы
		ab.setDisplayHomeAsUpEnabled( fm.getBackStackEntryCount() > 0 );
		ab.setDisplayShowHomeEnabled( fm.getBackStackEntryCount() > 0 );
	}

	/**
	 * A leaf category (childrenCount 0) goes straight to its ads by tag. Any other category opens
	 * the subcategory list with itself as the parent.
	 */
	@Override
	public void openSubcategory( Category category )
	{
		Bundle data = new Bundle();

		// Если это последняя подкатегория...
		if ( category.childrenCount == 0 )
		{
			// Запрос на получение рекламных объявлений
			openCategory( category );
			return;
		}

		// Запрашиваем данные для списка по идентификатору и имени родительской категории
		data.putInt( "parent_category_id", category.tagId );
		data.putString( "parent_category_name", category.tagName );

		// Запрос списка подкатегорий
		showFragment( 9, data );
	}

	@Override
	public void openCategory( Category category )
	{
		Bundle data = new Bundle();

		// Запрашиваем рекламные объявления по тегам из категории
		data.putSerializable( "tag_id", category.tagId );

		// Загрузка всех рекламных объявлений по тегам
		showFragment( 10, data );
	}

	@Override
	public void openAdvertiser( Advertiser advertiser )
	{
		Bundle data = new Bundle();

		// Запрашиваем рекламные объявления по тегам из рекламодателя
		data.putSerializable( "tag_id", advertiser.tagId );

		// Загрузка всех рекламных объявлений по тегам
		showFragment( 10, data );
	}

	@Override
	public void openBrand( Brand brand )
	{
		Bundle data = new Bundle();

		// Запрашиваем рекламные объявления по тегам
		data.putSerializable( "tag_id", brand.tagId );

		// Загрузка всех рекламных объявлений по тегам
		showFragment( 10, data );
	}

	/**
	 * Uses the parent fields, so this opens the list for the level above the selected item, unlike
	 * openSubcategory.
	 */
	@Override
	public void openParentCategory( Category category )
	{
		Bundle data = new Bundle();

		// Запрашиваем данные для списка по идентификатору и имени родительской категории
		data.putInt( "parent_category_id", category.tagParentId );
		data.putString( "parent_category_name", category.tagParentName );

		// Запрос списка подкатегорий
		showFragment( 9, data );
	}

	// endregion

	// region Сохранение состояния

	private String getAppVersion()
	{
		// Stored under _pr_version by saveState.
		return "1";
	}

	/**
	 * Загрузка состояния приложения для повторного запуска после закрытия
	 * Загрузка из постоянного хранилища данных
	 */
	private void loadState()
	{
		// The defaults 0 and "" stand for no stored user; onCreate treats user id 0 as logged out.
		try
		{
			UserSession.userId = prefs.getInt(
					"_pr_user_id", 0
			);

			UserSession.login = prefs.getString(
					"_pr_login", ""
			);

			UserSession.encryptedPassword = prefs.getString(
					"_pr_encrypted_password", ""
			);
		}
		catch ( Throwable error )
		{
			Logger.error( "Load state error " + error.getMessage() );
			error.printStackTrace();
		}
	}

	private void saveState()
	{
		try
		{
			SharedPreferences.Editor editor =
					prefs.edit();

			editor.putString( "_pr_version",
					getAppVersion()
			);

			editor.putInt(
					"_pr_user_id",
					UserSession.userId
			);

			editor.putString(
					"_pr_login",
					UserSession.login
			);

			editor.putString(
					"_pr_encrypted_password",
					UserSession.encryptedPassword
			);

			// Keys must match those read in loadState. apply writes to disk in the background,
			// while the new values can be read back from prefs at once.
			editor.apply();
		}
		catch ( Throwable error )
		{
			Logger.error( "Save state error " + error.getMessage() );
			error.printStackTrace();
		}
	}

	// endregion

	// region Аутентификация

	@Override
	public void onLoggedIn()
	{
		// Сохраняем данные входа пользователя
		saveState();

		// Сообщаем об успешной аутентификации
		ToastHelper.show(
				getString(R.string._idc_auth_success)
		);

		// Очищаем стек переходов
		clearBackStack();

		// Показываем главную страницу
		openFragment( 1, null, true );
	}

	@Override
	public void onLogout()
	{
		// Сохраняем состояние пользователя
		saveState();

		// Сообщаем о выходе
		ToastHelper.show(
				getString(R.string._idc_auth_exit)
		);

		// Очищаем стек переходов
		clearBackStack();

		// Показываем главную страницу
		openFragment( 1, null, true );
	}

	// endregion

	// region Ответы сервера

	// Ответ сервера на обращение автоматического входа
	@Override
	public void onApiResponse( ApiResponse response )
	{
		// Если сервер отклонил авторизацию - сбрасываем пользователя
		if ( response.errorCode == 0 )
		{
			// Only the in-memory session is cleared here. The stored preferences keep their values
			// until saveState runs.
			if ( response.httpCode == HttpURLConnection.HTTP_UNAUTHORIZED )
			{
				// Считаем, что пользователь разлогинен
				UserSession.clearUser();

				// Показываем главную страницу
				contentView.post(new Runnable() {
					@Override
					public void run() {
						openFragment(1, null, true);
					}
				});

				return;
			}
		}

		// Если получены данные пользователя - вход выполнен успешно
		if ( response.errorCode != 0 &&
				response.json != null && response.resultCode == 1 )
		{
			// Any other combination of errorCode, json and resultCode leaves the session unchanged
			// and shows the home page below.
			try
			{
				// Загружаем данные пользователя с сервера
				UserSession.loadUser(response.json);

				// Показываем главную страницу
				contentView.post(new Runnable() {
					@Override
					public void run() {
						openFragment(1, null, true);
					}
				});
			}
			catch ( Exception error )
			{
				// A failure in loadUser is only logged, and no screen is opened.
				Logger.error( "Error auto-logging in " + error.getMessage() );
			}
		}
		else
		{
			// Сервер не ответил или ответил ошибкой - пользователь остается,
			// показываем главную страницу
			contentView.post( () -> openFragment( 1, null, true ) );
		}
	}

	// endregion

	// region Переходы по формам регистрации и аутентификации пользователей

	@Override
	public void openPricelist()
	{
		Bundle data = new Bundle();

		// Тип текста для фрагмента
		data.putInt( HtmlFragment.ARG_TYPE, 2 );

		// Code 6 with text type 2. openContacts uses code 5 with type 1; both open HtmlFragment
		// but get separate stack entry names.
		showFragment( 6, data );
	}

	@Override
	public void openContacts()
	{
		Bundle data = new Bundle();

		// Тип текста для фрагмента
		data.putInt( HtmlFragment.ARG_TYPE, 1 );

		showFragment( 5, data );
	}

	@Override
	public void openLogon()
	{
		showFragment( 7, null );
	}

	// endregion

	// region Поиск

	@Override
	public void openAbout()
	{
		// Показываем форму поиска
		showFragment( 8, null );
	}

	// endregion

	// region Обработчики генерируемых событий

	@Override
	public void openCity( City city )
	{
		Bundle data = new Bundle();

		// Запрашиваем данные для списка по идентификатору и имени города
		data.putInt( "city_id", city.cityId );
		data.putString( "city_name", city.cityName );

		// Переход к списку каналов выбранного города
		showFragment( 3, data );
	}

	@Override
	public void openChannel( Channel channel )
	{
		// Screen 10 receives either tag_id or channel_id, depending on which handler opened it.
		Bundle data = new Bundle();

		// Запрашиваем данные для списка по идентификатору канала
		data.putSerializable( "channel_id", channel.channelId );

		// Загрузка рекламных объявлений канала
		showFragment( 10, data );
	}

	@Override
	public void openAd( Ad ad )
	{
		Bundle data = new Bundle();

		// Запрашиваем данные по идентификатору объявления
		data.putSerializable( "ad_id", ad.contentId );

		// Загрузка одного рекламного объявления
		showFragment( 11, data );
	}

	// endregion
}
