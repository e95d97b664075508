/*
 * Builds page URLs for one of three mobile sites, chosen by a web type. It also runs a background
 * request that fetches the app and server API version numbers and reports the result to a Handler.
 * The web type is a static field shared by all instances: the constructor loads it from persisted
 * settings, and setWebType writes it back there. Page getters go through getUrl, which joins a
 * host, a path segment from getMethod and an optional query string. doCrossdomain calls get on a
 * new thread, checks the response with isError, and posts either an error message or the parsed
 * version pair.
 */
package ru.oblelix.android.dataprovider;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.google.resting.Resting;
import com.google.resting.component.EncodingTypes;
import com.google.resting.component.content.ContentType;
import com.google.resting.component.impl.ServiceResponse;

import java.net.URLEncoder;

import org.json.simple.JSONObject;

import ru.oblelix.android.activity.SPActivity;
import ru.oblelix.android.utils.LogSystem;
import ru.oblelix.android.utils.Utils;

public class DataProvider {

    /**
     * Host for the version request and the return page, used whatever the web type is.
     */
    private static final String SERVER_URL = "http://www.site-a.example";

    /**
     * One host per WebType; getServerUrl maps Shop, Home and Hobby onto these three in that order.
     */
    private static final String SERVER_SHOP_URL = "http://m.site-a.example";
    private static final String SERVER_HOME_URL = "http://m.site-b.example";
    private static final String SERVER_HOBBY_URL = "http://m.site-c.example";

    /** Status reported when there is no response **/
    public static final int ERROR_NULL = 999;

    /**
     * Request type codes that getMethod maps to path segments; TYPE_MTD_CROSSDOMAIN also makes
     * getUrl use SERVER_URL instead of the web-type host.
     */
    public static final int TYPE_NONE = -1;
    private static final int TYPE_MTD_GET_MAIN_PAGE = 0;
    private static final int TYPE_MTD_GET_REGISTRATION_PAGE = 1;
    private static final int TYPE_MTD_GET_BASCKET_PAGE = 2;
    private static final int TYPE_MTD_GET_RETURN_PAGE = 3;
    private static final int TYPE_MTD_GET_PROFILE_PAGE = 4;
    private static final int TYPE_MTD_GET_HISTORY_PAGE = 5;
    private static final int TYPE_MTD_CROSSDOMAIN = 6;

    /**
     * Path segments appended after the host and a slash, each ending in a slash so a query follows
     * directly, e.g. host + "/checkout/" + "?a=1".
     */
    private static final String METHOD_GET_REGISTRATION_PAGE = "registration/";
    private static final String METHOD_GET_BASCKET_PAGE = "checkout/";
    private static final String METHOD_GET_RETURN_PAGE = "return/";
    private static final String METHOD_GET_HISTORY_PAGE = "history/";
    private static final String METHOD_GET_PROFILE_PAGE = "profile/";
    private static final String METHOD_CROSSDOMAIN = "mobile_app_version/";

    /**
     * Static so that a value set through any instance, or defaulted in getServerUrl, is seen by
     * the static URL getters.
     */
    private static WebType webType;
    private static DataProvider instance;
    /**
     * Creates the instance on the first call and returns the same one after that.
     */
    public static DataProvider getInstance() {
        if(instance == null)
            instance = new DataProvider();

        return instance;
    }

    /**
     * Each construction overwrites the static webType with the persisted value read through
     * SPActivity's shared system.
     */
    public DataProvider() {
        webType = Utils.convetIntToWebType(SPActivity.getSharedSystem().getWebType());
    }

    /**
     * Updates the in-memory value first, then persists its ordinal, so reordering the enum would
     * change the meaning of values already saved.
     */
    public void setWebType(WebType webType) {
        DataProvider.webType = webType;
        SPActivity.getSharedSystem().setWebType(webType.ordinal(), SPActivity.getActivity());
    }

    public WebType getWebType() {
        return webType;
    }

    /**
     * Site the app targets; setWebType stores its ordinal (Shop 0, Home 1, Hobby 2).
     */
    public enum WebType {
        Shop(),
        Home(),
        Hobby()
    }

    /**
     * Empty path and no query, so the result is the web-type host followed by "/".
     */
    public static String getMainPage() {
        return getUrl(TYPE_MTD_GET_MAIN_PAGE, null);
    }

    public static String getRegistrationPage() {
        return getUrl(TYPE_MTD_GET_REGISTRATION_PAGE, null);
    }

    public static String getBascketPage() {
        return getUrl(TYPE_MTD_GET_BASCKET_PAGE, null);
    }

    public static String getProfilePage() {
        return getUrl(TYPE_MTD_GET_PROFILE_PAGE, null);
    }

    public static String getHistoryPage() {
        return getUrl(TYPE_MTD_GET_HISTORY_PAGE, null);
    }

    /**
     * Does not go through getUrl: it is always SERVER_URL + "/return/", whatever the web type,
     * with no logging.
     */
    public static String getReturnPage() {
        return SERVER_URL + "/" + getMethod(TYPE_MTD_GET_RETURN_PAGE);
    }

    /**
     * Falls back to Shop when webType is null and stores that default in the static field, so
     * later calls also see Shop.
     */
    private static String getServerUrl() {
        String url = SERVER_SHOP_URL;
        if(webType == null) webType = WebType.Shop;
        switch (webType) {
            case Shop:
                url = SERVER_SHOP_URL;
                break;
            case Home:
                url = SERVER_HOME_URL;
                break;
            case Hobby:
                url = SERVER_HOBBY_URL;
                break;
            default: break;
        }

        return url;
    }

    /**
     * Variant without params that always uses the shop host, whatever the web type.
     */
    private static String getUrl(int typeMethod) {
        String url = SERVER_SHOP_URL;

        url += "/" + getMethod(typeMethod);
        LogSystem.e("DataProvider","getUrl:: " + url);
        return url;
    }

    /**
     * Example: with webType Home, TYPE_MTD_GET_PROFILE_PAGE and params "a=1", the result is
     * SERVER_HOME_URL + "/profile/?a=1"; null or empty params add no "?".
     */
    private static String getUrl(int typeMethod, String params) {
        String url = typeMethod == TYPE_MTD_CROSSDOMAIN ? SERVER_URL : getServerUrl() ;

        url += "/" + getMethod(typeMethod) + (params == null || params.equalsIgnoreCase("") ? "" : "?" + params);
        LogSystem.e("DataProvider","getUrl:: " + url);
        return url;
    }

    /**
     * The main page and unknown codes give an empty segment, so the URL ends at the host plus a
     * trailing slash.
     */
    private static String getMethod(int typeMethod) {
        String url = "";
        switch (typeMethod) {
            case TYPE_MTD_GET_MAIN_PAGE:
                url = "";
                break;
            case TYPE_MTD_GET_REGISTRATION_PAGE:
                url += METHOD_GET_REGISTRATION_PAGE;
                break;
            case TYPE_MTD_GET_BASCKET_PAGE:
                url += METHOD_GET_BASCKET_PAGE;
                break;
            case TYPE_MTD_GET_RETURN_PAGE:
                url += METHOD_GET_RETURN_PAGE;
                break;
            case TYPE_MTD_GET_PROFILE_PAGE:
                url += METHOD_GET_PROFILE_PAGE;
                break;
            case TYPE_MTD_GET_HISTORY_PAGE:
                url += METHOD_GET_HISTORY_PAGE;
                break;
            case TYPE_MTD_CROSSDOMAIN:
                url += METHOD_CROSSDOMAIN;
                break;
            default:
                break;
        }
        return url;
    }

    /**
     * Turns a missing response into ERROR_NULL, so callers get a status code in both cases.
     */
    private static int getResponceStastus(ServiceResponse responce) {
        return responce == null ? ERROR_NULL : responce.getStatusCode();
    }

    /**
     * Returns true for a null response or any status other than 200 or 201, and then sends
     * MSG_HANDLER_ERROR when a handler exists. For null, arg1 is 1 if progress was requested and 0
     * otherwise. For a bad status, arg1 carries the code instead, e.g. 404. On success nothing is
     * sent, and the caller posts its own message.
     */
    private static boolean isError(ServiceResponse responce, Handler handler, boolean progress) {
        boolean isError = true;
        final Message msg = new Message();

        msg.what = SPActivity.MSG_HANDLER_ERROR;

        if(responce == null) {
            if(progress) msg.arg1 = 1;
            if(handler != null) handler.sendMessage(msg);
        } else {
            isError = responce.getStatusCode() == 200 || responce.getStatusCode() == 201 ? false : true;
            if(isError) {
                msg.arg1 = getResponceStastus(responce);

                if(handler != null) {
                    handler.sendMessage(msg);
                }
            }
        }

        return isError;
    }

    /**
     *
     * @return URL-encoded query string built from the params
     */
    public String getQuery(JSONObject jsonParams) {
        // Joins key=value pairs with "&", URL-encoding values as UTF-8 but not keys; null values
        // become empty. For example, {"a":"x y"} gives "a=x+y". Pair order follows the key set,
        // and any exception yields "".
        String query = "";
        if(jsonParams == null) return query;

        try {
            String[] params = new String[jsonParams.size()];
            int pos = 0;
            for (Object value : jsonParams.keySet())
                if (value != null) params[pos++] = value.toString();


            for (int i = 0; i < params.length; i++) {
                query += params[i] + "=" + URLEncoder.encode(jsonParams.get(params[i]) != null ? jsonParams.get(params[i]).toString() : "", "UTF-8");

                query += "&";
            }

            // Drops the final "&" added by the loop; an empty object leaves "".
            if (!query.equalsIgnoreCase(""))
                query = query.substring(0, query.length() - 1);

        } catch (Exception e) {
            query = "";
        }
        return query;
    }

    /**
     *
     * @return JSON-encoded string of the params
     */
    public String getJSONParams(JSONObject jsonParams) {
        // A null object gives an empty body; otherwise the object is serialized with json-simple
        // and the text is logged at warn level.
        if(jsonParams == null) return "";

        LogSystem.w("DataProvider", jsonParams.toJSONString());
        return jsonParams.toJSONString();
    }



    /********************************************** Main methods ********************************************************/

    private ServiceResponse get(int typeMethod, String urlParams) {
        // Only Error subclasses are caught and printed, which leaves null for isError to report as
        // a failure.
        ServiceResponse responce = null;

        try {
            responce = Resting.get(getUrl(typeMethod, urlParams), 80, null,  EncodingTypes.UTF8, null);
        } catch (Error e){
            e.printStackTrace();
        }

        return responce;
    }

    private ServiceResponse post(int typeMethod, JSONObject jsonParams) {
        // Sends the params as a JSON body with an application/json content type to the type's URL,
        // with no query string; Errors are handled as in get.
        ServiceResponse responce = null;
        try {
            responce = Resting.post(getUrl(typeMethod, null), 0, null, getJSONParams(jsonParams) , EncodingTypes.UTF8, null, ContentType.APPLICATION_JSON);
        } catch (Error e){
            e.printStackTrace();
        }

        return responce;
    }

    /** Requests the mobile app and server API versions **/
    public void doCrossdomain(final Handler handler, Context context, final boolean showProgress) {
        // Sent on the calling thread before the worker starts. The handler must be non-null here
        // and on the success path, since neither checks it.
        if(showProgress) handler.sendEmptyMessage(SPActivity.MSG_HANDLER_SHOW_DIALOG);
        // The network call runs off the calling thread, and results come back only as Handler
        // messages.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                ServiceResponse responce = get(TYPE_MTD_CROSSDOMAIN, null);

                // isError has already posted the error message, so the thread just stops.
                if(isError(responce, handler, showProgress)) return;

                Message msg = new Message();
                // The result is null when the body is not valid JSON, and then both args are -1;
                // missing keys come back as 0 through getInt.
                int[] versions = JsonParser.getMobileAppVersion(responce.getResponseString());
                if(versions != null) {
                    msg.arg1 = versions[0];
                    msg.arg2 = versions[1];
                }  else {
                    msg.arg1 = -1;
                    msg.arg2 = -1;
                }
                msg.what = SPActivity.MSG_HANDLER_GET_MOVILE_APP_VERSION;

                handler.sendMessage(msg);
            }
        });
        thread.start();
    }

}
