/*
 * Tests the rules under the screens. It covers which version pairs raise the update dialog and
 * with which second button, how the version answer is parsed, cookie order, which links stay
 * inside the app, page addresses per site type, and how phone numbers are normalised. A test
 * starts the app through AppTestSupport only when it needs a screen.
 */
package ru.oblelix.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import ru.oblelix.android.activity.MainActivity;
import ru.oblelix.android.dataprovider.DataProvider;
import ru.oblelix.android.dataprovider.JsonParser;
import ru.oblelix.android.fragments.MainFragment;
import ru.oblelix.android.utils.Utils;

/** The rules that the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void versionThresholds() throws Exception {
        MainActivity activity = AppTestSupport.start();
        MainFragment main = activity.getMainFragment();
        // Pairs no higher than 12 and 1, including -1 and 0, raise no dialog.
        int[][] silent = { { -1, -1 }, { 12, 1 }, { 0, 0 } };
        for (int[] versions : silent) {
            main.setMobileAppVersion(versions[0], versions[1]);
            assertNull(ShadowDialog.getLatestDialog());
        }
        // A higher app version alone gives Close. Any server API above 1 gives Exit, even with app
        // version 13 or -1, so the API rule takes precedence.
        int[][] shown = { { 13, 1 }, { 12, 2 }, { 13, 2 }, { -1, 2 } };
        int[] second = { R.string.btn_close, R.string.btn_exit, R.string.btn_exit, R.string.btn_exit };
        for (int i = 0; i < shown.length; i++) {
            main.setMobileAppVersion(shown[i][0], shown[i][1]);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals(activity.getString(second[i]), ((TextView) dialog.findViewById(R.id.btn_negative)).getText().toString());
            dialog.dismiss();
        }
    }

    @Test
    public void versionAnswerParsing() {
        // A JSON true reads as 1 and null as 0, a non-numeric or missing field reads as 0, and
        // text that is not JSON gives null.
        assertArrayEquals(new int[] { 13, 2 }, JsonParser.getMobileAppVersion("{\"mobile_app_version\": 13, \"server_api_version\": 2}"));
        assertArrayEquals(new int[] { 1, 0 }, JsonParser.getMobileAppVersion("{\"mobile_app_version\": true, \"server_api_version\": null}"));
        assertArrayEquals(new int[] { 0, 0 }, JsonParser.getMobileAppVersion("{\"mobile_app_version\": \"new\"}"));
        assertNull(JsonParser.getMobileAppVersion("<html>503</html>"));
    }

    @Test
    public void sessionCookieMayComeLast() throws Exception {
        MainActivity activity = AppTestSupport.start();
        WebView webView = activity.findViewById(R.id.webview);
        CookieManager cookies = CookieManager.getInstance();
        cookies.removeAllCookie();
        // The uid cookie is set before the session cookie, so both must be found whatever their
        // order.
        cookies.setCookie(MainFragment.COOKIE_DOMAIN, "c_uid=5");
        cookies.setCookie(MainFragment.COOKIE_DOMAIN, "PHPSESSID=xyz");
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://m.site-a.example/");
        assertEquals("xyz", AppTestSupport.prefs(activity).getString("session", null));
        assertEquals("5", AppTestSupport.prefs(activity).getString("uid", null));
    }

    @Test
    public void storeLinksAreTheStoreDomainsAndTheCurrentSite() throws Exception {
        MainActivity activity = AppTestSupport.start();
        WebView webView = activity.findViewById(R.id.webview);
        // The store host with or without www or m, and the current site's host with m or www, load
        // in place over http or https and in any letter case.
        String[] inside = { "http://www.webstore.example/a", "https://webstore.example/b", "http://m.webstore.example/c",
                "HTTP://M.SITE-A.EXAMPLE/d", "http://www.site-a.example/e" };
        for (String link : inside) {
            shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link);
            assertEquals(link, shadowOf(webView).getLastLoadedUrl());
        }
        // Another site, a non-HTTP scheme, and a host that only begins with the store domain all
        // go outside as an intent.
        String[] outside = { "http://m.site-b.example/", "ftp://m.site-a.example/", "http://webstore.example.evil/" };
        for (String link : outside) {
            shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link);
            assertEquals(link, shadowOf(activity).getNextStartedActivity().getDataString());
        }
    }

    @Test
    public void pageAddresses() throws Exception {
        AppTestSupport.start();
        // Indexed by each type's ordinal, so this array must follow the enum's order.
        String[] sites = { "http://m.site-a.example", "http://m.site-b.example", "http://m.site-c.example" };
        for (DataProvider.WebType type : DataProvider.WebType.values()) {
            DataProvider.getInstance().setWebType(type);
            String site = sites[type.ordinal()];
            assertEquals(site + "/", DataProvider.getMainPage());
            assertEquals(site + "/registration/", DataProvider.getRegistrationPage());
            assertEquals(site + "/checkout/", DataProvider.getBascketPage());
            // The return page stays on the first site's www host whatever the type.
            assertEquals("http://www.site-a.example/return/", DataProvider.getReturnPage());
        }
    }

    @Test
    public void phoneNumbersAreCalledInTheirFullForm() throws Exception {
        // A leading 8 becomes +7, a +7 number keeps its digits, and a ten-digit number gets +7 in
        // front; spaces, brackets and dashes are dropped.
        assertEquals("+78000000000", Utils.correctPhone("8 (800) 000-00-00"));
        assertEquals("+74951234567", Utils.correctPhone("+7 (495) 123-45-67"));
        assertEquals("+74951234567", Utils.correctPhone("495 123-45-67"));

        MainActivity activity = AppTestSupport.start();
        // The header's main phone opens a tel: VIEW intent with the corrected number.
        activity.findViewById(R.id.header_phone_main).performClick();
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals("tel:+78000000000", call.getDataString());
        assertTrue(Intent.ACTION_VIEW.equals(call.getAction()));

        // With activity checking on and nothing to handle the intent, the tap starts no activity.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        activity.findViewById(R.id.header_phone_main).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
