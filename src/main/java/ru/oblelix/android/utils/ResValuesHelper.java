/*
 * Gives static access to app resources and falls back to defaults instead of failing when no
 * Resources can be found. create stores a context and its Resources; before that, getResources
 * tries the current SPActivity and caches what it finds. Every getter returns an empty, zero or
 * null value if both are absent.
 */
package ru.oblelix.android.utils;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;

import ru.oblelix.android.activity.SPActivity;

/**
 * Считываем значения из ресов
 */
public class ResValuesHelper {

    /**
     * контекст
     */
    private static Context context;

    /**
     * ресурсы
     */
    private static Resources res;

    /**
     * получить string
     */
    public static String getString(int id) {
        String value = "";
        if (getResources() != null) {
            value = getResources().getString(id);
        }
        return value;
    }

    /**
     * получить color
     */
    public static int getColor(int id) {
        int value = 0;
        if (getResources() != null) {
            value = getResources().getColor(id);
        }
        return value;
    }

    /**
     * получить drawable
     */
    public static Drawable getDrawable(int id) {
        Drawable value = null;
        if (getResources() != null) {
            value = getResources().getDrawable(id);
        }
        return value;
    }

    /**
     * получить dimension
     */
    public static float getDimension(int id) {
        float value = 0;
        if (getResources() != null) {
            value = getResources().getDimension(id);
        }
        return value;
    }

    /**
     * получить dimension, делённый на плотность экрана
     */
    public static float getDimensionPixelSize(int id) {
        float value = 0;
        if (getResources() != null) {
            // Divides the pixel dimension by display density, giving roughly a dp value: 48 px at
            // density 2.0 yields 24.
            value = getResources().getDimension(id) / (getResources().getDisplayMetrics().density);
        }
        return value;
    }

    /**
     * получить строковый массив
     */
    public static String[] getStringArray(int id) {
        // Starts as an empty array so callers can iterate without a null check when resources are
        // unavailable.
        String[] value = new String[]{};
        if (getResources() != null) {
            value = getResources().getStringArray(id);
        }
        return value;
    }

    /**
     * получить ресы
     */
    public static Resources getResources() {
        // Resources are cached after the first lookup, so only a later create call replaces them;
        // the activity fallback is used only while no context was stored.
        if (res == null && context != null) {
            res = context.getResources();
        } else if (res == null && context == null && SPActivity.getActivity() != null) {
            res = SPActivity.getActivity().getResources();
        }
        return res;
    }

    /**
     * получить идентификатор
     */
    public static int getIdentifier(String file, String type) {
        int value = 0;

        if (getResources() != null) {
            // The package name comes from the stored context if there is one, otherwise from the
            // current SPActivity.
            value = getResources().getIdentifier(file, type, context == null ? SPActivity.getActivity().getPackageName() : context.getPackageName());
        }

        return value;
    }

    /**
     * получить данные из xml
     */
    public static XmlResourceParser getXml(int resId) {
        XmlResourceParser value = null;
        if (getResources() != null) {
            value = getResources().getXml(resId);
        }
        return value;
    }

    /**
     * получить контекст
     */
    public static Context getContext() {
        return context;
    }

    /**
     * создать ResourceHelper
     */
    public static void create(Context cxt) {
        context = cxt;
        // Assigning res here overrides any value cached earlier from the activity fallback.
        res = context.getResources();
    }
}
