/*
 * Shows a long toast as soon as it is constructed and cancels it after closeAfter milliseconds
 * through the shared CTHandler, then runs an optional onClose callback. close cancels early and
 * drops the callback.
 */
package ru.oblelix.android.utils;

import android.content.Context;
import android.widget.Toast;

public class TimeLimitedToast {

    private Context context;
    private int closeAfter = 0;
    private int textId;
    private Toast _toast;
    private Runnable onClose;

    public TimeLimitedToast(Context context, int textId, int closeAfter) {
        this.context = context;
        this.textId = textId;
        this.closeAfter = closeAfter;

        show();
    }

    public TimeLimitedToast(Context context, int textId, int closeAfter, Runnable onClose) {
        this(context, textId, closeAfter);
        this.onClose = onClose;
    }

    private void show() {

        _toast = Toast.makeText(context, textId, Toast.LENGTH_LONG);

        _toast.show();

        // закрыть тост по истечении closeAfter мс
        CTHandler.get().postDelayed(new Runnable() {
            @Override
            public void run() {

                // The delayed task reads _toast and onClose when it runs. It therefore sees the
                // callback that the four-argument constructor sets after show(), and after close()
                // has cleared both fields the task does nothing.
                if (_toast != null)
                    _toast.cancel();
                _toast = null;
                if (onClose != null)
                    onClose.run();
            }
        }, closeAfter);
    }

    /**
     * close toast by hand
     */
    public void close() {
        if (this._toast != null) {
            this._toast.cancel();
            this._toast = null;
            this.onClose = null;
        }
    }
}
