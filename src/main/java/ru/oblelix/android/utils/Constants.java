package ru.oblelix.android.utils;

import android.os.Environment;

import java.io.File;

/**
 * все константы приложения
 */
public final class Constants {

    /**
     * Определение размеров экрана
     */
    public static enum Type {
        /**
         * Телефон с маленьким экраном
         */
        Small,
        /**
         * Телефон нормальный
         */
        Smartphone,
        /**
         * Таблет
         */
        Tablet
    }

    /**
     * версия приложения для моб заказов
     */
    public static final int MOBILE_APP_VERSION = 12;

    /**
     * список заголовков для вкладок
     */
    public static final String INTENT_DATA = "data";

    /**
     * список заголовков для вкладки
     */
    public static final String INTENT_SUB_DATA = "sub_data";

    /**
     * список заголовков для вкладки
     */
    public static final String INTENT_SUB_DATA_2 = "sub_data_2";

    /**
     * куда сохранять
     */
    public static File cacheSDDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/xcom");

    /**
     * диалог на все загрузки
     */
    public static final int DIALOG_PROGRESS = 0;

    /**
     * код статус бара
     */
    public static final int REQUEST = 1000;
    /**
     * код отсутствия запроса
     */
    public static final int NO_REQUEST = -1;

    /**
     * текущая поддержываемая версия серва
     */
    public static final int SERVER_APP_VERSION = 1;

    /**
     * количество элементов за загрузку при обычном размере экрана
     */
    public static final int COUNT_ITEMS_IN_QUERY = 10;

    /**
     * количество элементов за загрузку при планшете
     */
    public static final int COUNT_ITEMS_IN_QUERY_TABLET = 20;
}
