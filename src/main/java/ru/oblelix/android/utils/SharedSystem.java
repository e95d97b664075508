/*
 * Keeps the user's session-related settings in memory and mirrors each one into one private
 * SharedPreferences file. The constructor loads every key once. Each setter changes its field and
 * immediately writes only the matching keys through its save method, which commits synchronously.
 * Getters read only the in-memory copy, so changes made to the file elsewhere are not seen until
 * loadData runs again.
 */
package ru.oblelix.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

import ru.oblelix.android.dataprovider.DataProvider;

/**
 * Настройки системы (используется в нескольких местах)
 */
public class SharedSystem {

    public final static String TAG = SharedSystem.class.getSimpleName();

    /**
     * наименование настроек
     */
    public static final String PREF_NAME = "ru.oblelix.android";
    /**
     * ключ текущего типа (магазин, дом, хобби)
     */
    public static final String PREF_KEY_WEB_TYPE = "web_type";
    /**
     * ключ авторизован ли сейчас чел
     */
    public static final String PREF_KEY_AUTH = "auth";
    /**
     * ключ - id авторизованного пользователя
     */
    public static final String PREF_KEY_UID = "uid";

    /**
     * Ключ - сессия авторизации
     */
    public static final String PREF_KEY_SESSION = "session";

    /**
     * Keys for the stored login and password, which saveLoginAndPwd writes together.
     */
    public static final String PREF_KEY_LOGIN = "login";
    public static final String PREF_KEY_PWD = "pwd";

    /**
     * текущий тип сайта (магазин, дом, хобби)
     */
    private int webType = DataProvider.WebType.Shop.ordinal();
    /**
     * авторизован - нет
     */
    private boolean isAuth;
    /**
     * id авторизованного пользователя
     */
    private String uid;
    /**
     * Сессия авторизации
     */
    private String session;

    /**
     * Login and password as last saved or loaded; both are null when the file has no such keys.
     */
    private String login;
    private String pwd;

    /**
     * конструктор прогружает все настройки
     */
    public SharedSystem(Context context){
        // Any failure while loading is printed and swallowed, so fields not yet read keep their
        // initial values: Shop's ordinal as the web type, not authorized, and null strings.
        try {
            loadData(context);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public String getLogin() {
        return login;
    }

    public void setLoginAndPwd(String login, String pwd, Context context) {
        this.login = login;
        this.pwd = pwd;

        // Both values are written in one commit, so the stored login and password always change
        // together.
        saveLoginAndPwd(context);
    }

    public String getPwd() {
        return pwd;
    }

    /**
     * получить текущую сессию
     */
    public String getSession() {
        return session;
    }

    /**
     * сохранить и обновить сессию
     */
    public void setSession(String session, Context context) {
        this.session = session;
        saveSession(context);
    }

    /**
     * получить текущий uid
     */
    public String getUid() {
        // A null or empty uid is reported as "0", matching the default that loadData uses when the
        // key is missing.
        return (uid == null || uid.length() == 0) ? "0" : uid;
    }

    /**
     * сохранить и обновить uid
     */
    public void setUid(String uid, Context context) {
        this.uid = uid;
        saveUid(context);
    }

    public boolean isAuth() {
        return isAuth;
    }

    /**
     * обновить авторизацию
     * @param isAuth авторизован - да или нет
     */
    public void setAuth(boolean isAuth, Context context) {
        this.isAuth = isAuth;
        saveAuth(context);
    }

    public int getWebType() {
        return webType;
    }

    /**
     * обновить текущий тип
     */
    public void setWebType(int webType, Context context) {
        // Stores the int as given, with no range check; Utils.convetIntToWebType turns any value
        // other than 0 to 2 into Shop.
        this.webType = webType;
        saveWebType(context);
    }

    // ----- СОХРАНЕНИЯ ----- //

    /**
     * сохранить логин и пароль в настройки
     */
    public void saveLoginAndPwd(Context context) {
        try {
            // Each save method opens the same file, writes only its own keys and commits. Any
            // exception is ignored, so the in-memory value can be newer than the stored one.
            SharedPreferences settings = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();

            editor.putString(PREF_KEY_LOGIN, login);
            editor.putString(PREF_KEY_PWD, pwd);

            // commit writes synchronously on the calling thread and returns only after the write
            // finishes.
            editor.commit();
        } catch (Exception unimportant) {}
    }

    /**
     * сохранить сессию авторизации в настройки
     */
    public void saveSession(Context context) {
        try {
            SharedPreferences settings = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();

            editor.putString(PREF_KEY_SESSION, session);
            editor.commit();
        } catch (Exception unimportant) {}
    }

    /**
     * сохранить uid в настройки
     */
    public void saveUid(Context context) {
        try {
            SharedPreferences settings = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();

            editor.putString(PREF_KEY_UID, uid);
            editor.commit();
        } catch (Exception unimportant) {}
    }

    /**
     * Сохраняем в настройки
     */
    public void saveWebType(Context context) {
        try {
            SharedPreferences settings = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();

            editor.putInt(PREF_KEY_WEB_TYPE, webType);
            editor.commit();
        } catch (Exception unimportant) {}
    }

    /**
     * Сохраняем в настройки
     */
    public void saveAuth(Context context) {
        try {
            SharedPreferences settings = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();

            editor.putBoolean(PREF_KEY_AUTH, isAuth);
            editor.commit();
        } catch (Exception unimportant) {}
    }

    // ----- ЗАГРУЗКА ----- //

    /**
     * Загрузить из настроек
     */
    public void loadData(Context context) throws Exception {
        SharedPreferences settings = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);

        // The default 0 is the stored form of a web type; Utils.convetIntToWebType maps 0 to Shop.
        webType = settings.getInt(PREF_KEY_WEB_TYPE, 0);
        isAuth = settings.getBoolean(PREF_KEY_AUTH, false);
        // Missing uid, session, login and password default to "0", an empty string, null and null
        // respectively.
        uid = settings.getString(PREF_KEY_UID, "0");
        session = settings.getString(PREF_KEY_SESSION, "");
        login = settings.getString(PREF_KEY_LOGIN, null);
        pwd = settings.getString(PREF_KEY_PWD, null);
    }
}
