/*
 * Keeps one lazily created shared Handler; new Handler() binds to the calling thread's looper, so
 * the first get or init decides which thread runs posted work.
 */
package ru.oblelix.android.utils;

import android.os.Handler;

/**
 * Общий хэндлер приложения.
 */
public class CTHandler {

    private static Handler _handler;

    public static void init() {
        get();
    }

    public static Handler get() {
        if (_handler == null) {
            _handler = new Handler();
        }
        return _handler;
    }

    /**
     * Надо передать мок хэндлера из теста.
     */
    public static void putHandlerUseThisMethodForTestingOnly(Handler handler){
        _handler = handler;
    }
}
