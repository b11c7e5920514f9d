package com.EvleZa.ADMonitor.Util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.EvleZa.ADMonitor.R;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import util.Logger;
import util.ToastHelper;

/**
 * Compound view that inflates the audio and video controls into itself. The MediaPlayer is static.
 * Constructing a new instance releases the previous player, and every existing instance then
 * drives the new one while keeping its own state field.
 */
public class _cls_MediaPlayer extends LinearLayout {

    // Плейер - единственный на все экземпляры
    private static MediaPlayer player;

    private View controlsView;		// Разметка плейера

    private TextView timeText;		// Время на таймере
    private SeekBar progressBar;	// Индикатор процесса

    private ImageButton playPauseButton;	// Кнопки РАБОТА/ПАУЗА и СТОП
    private ImageButton stopButton;

    private VideoView videoView;	// Область видео

    // Состояние плейера
    private int state;

    // Если это видео - другие операции
    private Boolean isVideo;

    // В процессе ручной перемотки таймер не работает
    private Boolean isSeeking;

    // Таймер обновления позиции, останавливается в release
    private Timer timer;

    // Конструктор для использования
    // в разметке экрана приложения
    public _cls_MediaPlayer( Context context, AttributeSet attrs ) {

        // This is the only constructor, so the view can be created only from a layout with
        // attributes.
        super( context, attrs );

        init( context );
    }

    // Инициализация компонентов плейера
    private void init( Context context ) {

        LayoutInflater layoutInflater = (LayoutInflater)
                context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );

        // The Boolean wrappers are set before any listener can read them; unboxing null would
        // throw NullPointerException.
        isSeeking = isVideo = Boolean.FALSE;

        // Значения разметки аудио плейера
        controlsView = layoutInflater.inflate(
                R.layout.lay_audio_player, this
        );

        // Поле отображения времени
        timeText = controlsView.findViewById(
                R.id._idc_audio_player_time
        );

        // Кнопка РАБОТА/ПАУЗА
        playPauseButton = controlsView.findViewById(
                R.id._idc_audio_player_button_play_pause
        );

        // Слушатель нажатий
        playPauseButton.setOnClickListener( playPauseListener );

        // Кнопка СТОП
        stopButton = controlsView.findViewById(
                R.id._idc_audio_player_button_stop
        );

        // Слушатель нажатий
        stopButton.setOnClickListener( stopListener );

        // Индикатор воспроизведения
        progressBar = controlsView.findViewById(
                R.id._idc_audio_player_progress_indicator
        );

        // Слушатель перемотки
        progressBar.setOnSeekBarChangeListener( seekListener );

        videoView = controlsView.findViewById(
                R.id._idc_audio_player_video
        );

        // Если плейер уже был создан, освобождаем его
        if ( player != null )
        {
            // The previous player's resources are freed before the field is replaced.
            player.release();
        }

        // Создаем новый плейер
        player = new MediaPlayer();

        // Устанавливаем начальное состояние
        setState( STATE_IDLE );

        // Задача обновления позиции воспроизведения
        TimerTask task = new TimerTask() {
            @Override
            public void run()
            {
                // Обновляем индикатор и время
                updateProgress();
            }
        };

        // Таймер. Сработает через секунду
        // и будет запускаться с периодом в секунду
        timer = new Timer();
        // First run after 1000 ms, then every 1000 ms on the Timer's own thread, which is why
        // updateProgress hands its work to the UI thread.
        timer.schedule( task, 1000, 1000 );
    }


    // Получаем активность, в которой находится плейер
    private Activity getHostActivity() {

        // Walks the ContextWrapper chain until it finds an Activity. Returns null when no Activity
        // is found, and every caller checks for that.
        Context context = getContext();
        while ( context instanceof ContextWrapper) {
            if ( context instanceof Activity ) {
                return (Activity)context;
            }
            context = ((ContextWrapper)context).getBaseContext();
        }
        return null;
    }

    // Установить состояние плейера
    private void setState( int newState )
    {
        // Сохраняем состояние
        state = newState;

        // Если покой - запрещаем кнопку СТОП
        if ( state == STATE_IDLE )
        {
            // The stop button is disabled only in IDLE. The play/pause icon changes only for
            // PAUSED and PLAYING, so stop sets the play icon itself.
            stopButton.setEnabled( false );
        }
        else
        {
            stopButton.setEnabled( true );
        }

        // Если пауза - показываем воспроизведение
        if ( state == STATE_PAUSED )
        {
            playPauseButton.setImageResource(
                    R.drawable.icon_play
            );
        }
        else if ( state == STATE_PLAYING )
        {
            // Если плей - показываем паузу
            playPauseButton.setImageResource(
                    R.drawable.icon_pause
            );
        }
    }

    /**
     * Example: 125400 ms gives mins 2, mls 5400, secs 5, shown as "02:05". Minutes are not capped,
     * so 3600000 ms shows "60:00".
     */
    private void updateTimeLabel( int progress )
    {
        // Получаем время воспроизведения
        int mins = progress / 60000;
        int mls = progress - mins * 60000;
        int secs = mls / 1000 ;

        // Показываем время
        timeText.setText(
                String.format(
                        Locale.getDefault(), "%02d:%02d", mins, secs
                )
        );
    }

    // Обновить позицию воспроизведения и время
    private void updateProgress() {

        // Получаем активность
        Activity activity = getHostActivity();
        // Without a host activity this tick is skipped, and the timer keeps firing.
        if ( activity == null )
            return;

        // В главном потоке обновляем время и,
        // возможно, индикатор процесса
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Если не ручная перемотка...
                if ( isSeeking == false )
                {
                    // Если воспроизведение...
                    if ( state == STATE_PLAYING )
                    {
                        // Обновление времени
                        int pos =
                                player.getCurrentPosition();

                        // Updated only while playing and not dragging, so the timer never
                        // overwrites the thumb position during a drag.
                        progressBar.setProgress(pos);
                        updateTimeLabel( pos );
                    }
                }
            }
        });
    }

    // Установка источника данных
    public void setSource( String url, Boolean isExtrenVideo )
    {
        // Источник аудио или видео
        try
        {
            // Запоминаем, видео это или аудио
            isVideo = isExtrenVideo;

            // Потоки данных
            player.setAudioStreamType(
                    AudioManager.STREAM_MUSIC
            );

            // MediaPlayer accepts setDataSource only in its Idle state. Changing the source needs
            // reset() first; otherwise the IllegalStateException is caught and only logged.
            player.setDataSource(
                    controlsView.getContext(), Uri.parse( url )
            );

            // Разметка разная для видео и аудио файлов
            if ( isVideo ) {

                // Просмотр видео
                videoView.setVisibility( VISIBLE );

                // Deferred to the view's message queue, after the visibility change above.
                controlsView.post(new Runnable() {
                    @Override
                    public void run() {

                        player.setDisplay(videoView.getHolder());
                        player.setVideoScalingMode(
                                MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING
                        );
                    }
                });
            }
            else
            {
                videoView.setVisibility( GONE );
            }

            // Задание слушателя на завершение обработки файла
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    // Completion returns to IDLE, so the next play prepares the player again.
                    stop();
                }
            });

            // The maximum is the duration in ms, the same unit as getCurrentPosition and seekTo.
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer)
                {
                    // Определение длины файла
                    progressBar.setMax(player.getDuration());
                }
            });

            player.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                @Override
                public void onVideoSizeChanged(
                        MediaPlayer mediaPlayer, int width, int height
                ) {
                    // Размер видео неизвестен или видео нет
                    if ( width == 0 )
                    {
                        // Also prevents the division by width below.
                        return;
                    }

                    ViewGroup.LayoutParams params =
                            videoView.getLayoutParams();

                    int videoWidth = videoView.getMeasuredWidth();
                    int videoHeight = videoView.getMeasuredHeight();

                    // Keeps the aspect ratio at the measured width; integer division truncates.
                    // Example: a 1280x720 video in a 1080-wide view gives 720*1080/1280 = 607.
                    int newvideoHeight =
                            height * videoWidth / width;

                    params.height = newvideoHeight;
                    params.width = videoWidth;

                    // Корректируем размер фрейма для видеофайла
                    if ( newvideoHeight != videoHeight )
                    {
                        // The layout params are applied only when the height actually differs.
                        videoView.setLayoutParams(params);
                    }
                }
            });
        }
        catch ( Exception error )
        {
            // Ошибка установки источника
            Logger.error( "Error starting media player " + error.getMessage() );
        }
    }

    // Работа с состоянием
    // ПАУЗА
    public void pause()
    {
        // Если не воспроизведение - паузу не делаем
        if ( state != STATE_PLAYING )
        {
            return;
        }

        // Ставим на паузу
        player.pause();

        // Для кнопок и индикаторов
        setState( STATE_PAUSED );
    }

    // PLAY
    public void play()
    {
        try
        {
            // After stop the player has to be prepared again before start, so IDLE always goes
            // through prepare.
            if ( state == STATE_IDLE )
            {
                // Готовимся и начинаем воспроизведение
                player.prepare();
                player.start();

                // Для кнопок и индикаторов
                setState( STATE_PLAYING );
            }
            else if ( state == STATE_PAUSED )
            {
                // Продолжаем воспроизведение после паузы
                player.seekTo( player.getCurrentPosition() );
                player.start();

                // Для кнопок и индикаторов
                setState( STATE_PLAYING );
            }
        }
        catch ( Exception error )
        {
            // Ошибка воспроизведения
            Logger.error( "Error playing media " +
                    error.getMessage()
            );

            // Текущая активность
            Activity activity = getHostActivity();
            // Failures from prepare or start are only logged and shown to the user; state keeps
            // its previous value.
            if ( activity != null )
            {
                // Сообщаем пользователю
                // об ошибке воспроизведения медиа
                ToastHelper.show(
                        activity.getString( R.string._idc_error_playing_media )
                );
            }
        }
    }

    // STOP
    public void stop()
    {
        // Если покой, остановки не нужно
        if ( state == STATE_IDLE )
        {
            return;
        }

        // Останавливаем
        player.stop();

        // Переходим в состояние покоя
        setState( STATE_IDLE );

        // Показываем кнопку воспроизведения
        playPauseButton.setImageResource(
                R.drawable.icon_play
        );

        // Сбрасываем время на таймере
        progressBar.setProgress( 0 );

        updateTimeLabel( 0 );
    }

    /**
     * stop followed by reset returns the player to Idle, which setSource needs for a new source.
     */
    public void reset()
    {
        // Останавливаемся
        stop();

        // Перевод плейера
        // в начальное состояние
        player.reset();
    }

    /**
     * Called when the screen that holds the view is destroyed: ends the timer's thread, and with a
     * finishing activity releases the shared player too, as no screen will use it again.
     */
    public void release()
    {
        timer.cancel();

        Activity activity = getHostActivity();
        if ( activity != null && activity.isFinishing() )
        {
            player.release();
        }
    }

    // Центральная кнопка
    // Обработчик нажатий
    private final OnClickListener playPauseListener
            = new OnClickListener() {

        // IDLE and PAUSED both lead to play; only PLAYING pauses.
        @Override
        public void onClick( View v )
        {
            // Если воспроизведение - пауза
            if ( state == STATE_PLAYING )
            {
                pause();
            }
            else if ( state == STATE_PAUSED
                    || state == STATE_IDLE )
            {
                play();
            }
        }
    };

    // Состояние плейера
    private static final int STATE_IDLE = 0;
    private static final int STATE_PLAYING = 1;
    private static final int STATE_PAUSED = 2;

    // Кнопка СТОП
    // Обработчик нажатий
    private final OnClickListener stopListener
            = new OnClickListener() {

        // Acts only while playing.
        @Override
        public void onClick( View v )
        {
            // Если воспроизведение
            if ( state == STATE_PLAYING )
            {
                stop();
            }
        }
    };

    // Перемотка
    private final SeekBar.OnSeekBarChangeListener seekListener
            = new SeekBar.OnSeekBarChangeListener()
    {

        // При ручной перемотке обновляем время
        @Override
        public void onProgressChanged( SeekBar seekBar, int progress, boolean fromUser )
        {
            // The label follows the thumb only during a user drag.
            if ( isSeeking )
            {
                updateTimeLabel( progress );
            }
        }

        // До начала перемотки ставим флаг
        @Override
        public void onStartTrackingTouch( SeekBar seekBar )
        {
            // Blocks the timer's progress updates until the drag ends.
            isSeeking = true;
        }

        // После окончания перемотки
        @Override
        public void onStopTrackingTouch( SeekBar seekBar )
        {
            // Если плейер в покое, выходим
            if ( state == STATE_IDLE )
            {
                // No seek is made on an idle player, but the flag is cleared so the timer
                // moves the bar and the time again once it plays.
                isSeeking = false;
                return;
            }

            // И перемотаем
            player.seekTo( seekBar.getProgress() );

            // Сбросим флаг
            isSeeking = false;
        }
    };
}
