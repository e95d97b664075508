/*
 * Thin static wrappers that pass a tag and message straight to Android's error and warning log
 * levels.
 */
package ru.oblelix.android.utils;

import android.util.Log;

/**
 * Журнал приложения
 */
public class LogSystem {

    /**
     * ошибка
     */
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    /**
     * предупреждение
     */
    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }
}
