package util;

import android.view.View;
import android.widget.Toast;

import com.EvleZa.ADMonitor._cls_ADMonitor;

/**
 * Shows a short toast. Callable from any thread: the toast is posted to the main thread through
 * the activity's content view.
 */
public final class ToastHelper {
    public static void show(final String text) {
        final View view = _cls_ADMonitor.contentView;
        view.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(view.getContext(), text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
