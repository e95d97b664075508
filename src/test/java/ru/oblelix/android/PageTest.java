/*
 * Robolectric tests of the main screen: the version check at start, cookie saving, how links are
 * routed, the offline panel, the back and menu keys, the progress bar, and the side menu's width
 * on phone and tablet. Each test starts a fresh MainActivity through AppTestSupport. It then
 * either drives the page's WebViewClient and WebChromeClient directly or clicks views. Results are
 * read from Robolectric shadows, the saved preferences and the started intents.
 */
package ru.oblelix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.LayerDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import ru.oblelix.android.activity.MainActivity;
import ru.oblelix.android.fragments.MainFragment;

@RunWith(RobolectricTestRunner.class)
public class PageTest {

    private static WebView webView(MainActivity activity) {
        return activity.findViewById(R.id.webview);
    }

    private static WebViewClient client(MainActivity activity) {
        return shadowOf(webView(activity)).getWebViewClient();
    }

    /**
     * Sends both the down and the up event of one press, then drains the main looper so that
     * posted handling and toasts have run before the caller asserts.
     */
    private static void back(MainActivity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AppTestSupport.idle();
    }

    @Test
    public void newerAppVersionOffersTheUpdateAndItsSecondButtonCloses() throws Exception {
        // App version 13 is one above the 12, 1 pair that shows nothing, so an optional update is
        // offered and its second button reads Close.
        MainActivity activity = AppTestSupport.startWithStore(13, 1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView second = dialog.findViewById(R.id.btn_negative);
        assertEquals(activity.getString(R.string.btn_close), second.getText().toString());

        // The first button opens the store link as a VIEW intent.
        dialog.findViewById(R.id.btn_positive).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(activity.getString(R.string.link), store.getDataString());

        // A second launch gives a fresh dialog; here the negative button must only dismiss it and
        // leave the activity running.
        MainActivity again = AppTestSupport.startWithStore(13, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_negative).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(again.isFinishing());
    }

    @Test
    public void newerServerApiForcesTheUpdateAndItsSecondButtonExits() throws Exception {
        // A server API of 2 makes the update mandatory even with app version 12, so the second
        // button reads Exit and finishes the activity.
        MainActivity activity = AppTestSupport.startWithStore(12, 2);
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView second = dialog.findViewById(R.id.btn_negative);
        assertEquals(activity.getString(R.string.btn_exit), second.getText().toString());

        second.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void currentVersionsShowNothingAndNoAnswerShowsTheToast() throws Exception {
        AppTestSupport.startWithStore(12, 1);
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(ShadowToast.getTextOfLatestToast());

        // Binding port 0 takes a free port, and closing the socket leaves nothing listening on it.
        // The version check through this proxy therefore gets no answer and must end in the
        // internet error toast rather than a dialog.
        int closed;
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        MainActivity activity = AppTestSupport.startThroughProxy(closed, null);
        assertEquals(activity.getString(R.string.msg_internet_error), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void sessionCookiesAreKeptAndAZeroUidLeavesTheSavedOne() throws Exception {
        MainActivity activity = AppTestSupport.start();
        CookieManager cookies = CookieManager.getInstance();
        // Robolectric's cookie manager keeps the empty cookie that the app sets while it has none,
        // which a WebView's would drop
        cookies.removeAllCookie();
        // Session first and uid second; RulesTest covers the reverse order.
        cookies.setCookie(MainFragment.COOKIE_DOMAIN, "PHPSESSID=abc");
        cookies.setCookie(MainFragment.COOKIE_DOMAIN, "c_uid=77");
        // Any intercepted URL makes the client copy these cookies into the preferences as session
        // and uid.
        client(activity).shouldOverrideUrlLoading(webView(activity), "http://m.site-a.example/catalog/");

        assertEquals("abc", AppTestSupport.prefs(activity).getString("session", null));
        assertEquals("77", AppTestSupport.prefs(activity).getString("uid", null));

        cookies.removeAllCookie();
        cookies.setCookie(MainFragment.COOKIE_DOMAIN, "PHPSESSID=def");
        // A uid of 0 is not saved: the session becomes def while the uid stays 77.
        cookies.setCookie(MainFragment.COOKIE_DOMAIN, "c_uid=0");
        client(activity).shouldOverrideUrlLoading(webView(activity), "http://m.site-a.example/");
        assertEquals("def", AppTestSupport.prefs(activity).getString("session", null));
        assertEquals("77", AppTestSupport.prefs(activity).getString("uid", null));
    }

    @Test
    public void linksOpenOutsideInsideOrHideThePage() throws Exception {
        MainActivity activity = AppTestSupport.start();
        WebView webView = webView(activity);
        // Phone, mail and foreign-site links each return true, go out as a VIEW intent carrying
        // the link, and leave the WebView on the start page.
        for (String link : new String[] { "tel:88000000000", "mailto:shop@site-a.example", "http://elsewhere.example/" }) {
            assertTrue(client(activity).shouldOverrideUrlLoading(webView, link));
            Intent outside = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, outside.getAction());
            assertEquals(link, outside.getDataString());
            assertEquals("http://m.site-a.example/", shadowOf(webView).getLastLoadedUrl());
        }

        // A link to the current site loads in place with the X-Client-Type header and starts no
        // activity.
        client(activity).shouldOverrideUrlLoading(webView, "https://m.site-a.example/catalog/");
        assertEquals("https://m.site-a.example/catalog/", shadowOf(webView).getLastLoadedUrl());
        assertEquals("Mobile-App", shadowOf(webView).getLastAdditionalHttpHeaders().get("X-Client-Type"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The return address on the www host hides the WebView.
        client(activity).shouldOverrideUrlLoading(webView, "http://www.site-a.example/return/");
        assertEquals(View.INVISIBLE, webView.getVisibility());

        // a tablet with no dialer or mail app: the link is dropped, the app stays up
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // With activity checking on, these links have no activity to handle them; they must still
        // return true, and the activity must keep running.
        for (String link : new String[] { "tel:88000000000", "mailto:shop@site-a.example" }) {
            assertTrue(client(activity).shouldOverrideUrlLoading(webView, link));
        }
        assertFalse(activity.isFinishing());
    }

    @Test
    public void offlineShowsTheErrorPanelAndItsButtonRetriesOnceOnline() throws Exception {
        MainActivity activity = AppTestSupport.start();
        WebView webView = webView(activity);
        View panel = activity.findViewById(R.id.main_error_layout);
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the online state can be restored later.
        NetworkInfo online = connectivity.getActiveNetworkInfo();

        // A disconnected WiFi network makes the page-finished callback show the error panel and
        // hide the WebView.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        client(activity).onPageFinished(webView, "http://m.site-a.example/");
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(View.INVISIBLE, webView.getVisibility());

        // A retry while still offline must not reload and must keep the panel up.
        activity.findViewById(R.id.btn_main_error).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(0, shadowOf(webView).getReloadInvocations());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        // Once online, one click reloads exactly once, hides the panel and shows the page again.
        activity.findViewById(R.id.btn_main_error).performClick();
        assertEquals(1, shadowOf(webView).getReloadInvocations());
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(View.VISIBLE, webView.getVisibility());
    }

    @Test
    public void backClosesTheMenuThenGoesBackThenAsksBeforeExiting() throws Exception {
        MainActivity activity = AppTestSupport.start();
        // Order of the back key: an open menu is closed first, then a WebView that can go back
        // goes back, and only then is exit considered.
        activity.getSlidingMenu().toggle();
        back(activity);
        assertFalse(activity.getSlidingMenu().isMenuShowing());

        shadowOf(webView(activity)).setCanGoBack(true);
        back(activity);
        assertEquals(1, shadowOf(webView(activity)).getGoBackInvocations());
        shadowOf(webView(activity)).setCanGoBack(false);

        back(activity);
        assertEquals(activity.getString(R.string.msg_back_application), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // 2100 ms is past the 2 s hint window, so the next back counts as a first press again and
        // only repeats the hint.
        AppTestSupport.later(2100);
        ShadowToast.reset();
        back(activity);
        assertEquals(activity.getString(R.string.msg_back_application), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // Within 1000 ms of the last hint, a second back finishes the activity.
        AppTestSupport.later(1000);
        back(activity);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void menuKeyTogglesTheSideMenu() throws Exception {
        MainActivity activity = AppTestSupport.start();
        // A key-down event alone toggles the menu each time, with no up event and no looper drain.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertTrue(activity.getSlidingMenu().isMenuShowing());
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertFalse(activity.getSlidingMenu().isMenuShowing());
    }

    @Test
    public void progressBarShowsWhileLoadingInTheSiteColour() throws Exception {
        MainActivity activity = AppTestSupport.start();
        ProgressBar bar = activity.findViewById(R.id.progressBar);
        // A progress under 100 shows the bar with that value, and 100 hides it.
        shadowOf(webView(activity)).getWebChromeClient().onProgressChanged(webView(activity), 40);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(40, bar.getProgress());
        shadowOf(webView(activity)).getWebChromeClient().onProgressChanged(webView(activity), 100);
        assertEquals(View.INVISIBLE, bar.getVisibility());
        // The progress layer is tinted SRC_IN with the current site's menu colour, and switching
        // to the hobby site retints it.
        assertEquals(new PorterDuffColorFilter(activity.getResources().getColor(R.color.bg_sidemenu_shop), PorterDuff.Mode.SRC_IN),
                progressFilter(bar));

        activity.findViewById(R.id.sidemenu_item_switcher_hobby_txt).performClick();
        assertEquals(new PorterDuffColorFilter(activity.getResources().getColor(R.color.bg_sidemenu_hobby), PorterDuff.Mode.SRC_IN),
                progressFilter(bar));
    }

    private static ColorFilter progressFilter(ProgressBar bar) {
        // Takes the colour filter of the progress layer; the cast requires the bar's progress
        // drawable to be a LayerDrawable.
        return ((LayerDrawable) bar.getProgressDrawable()).findDrawableByLayerId(android.R.id.progress).getColorFilter();
    }

    @Test
    @Config(qualifiers = "sw600dp-w1000dp-h700dp-land-mdpi")
    public void tabletMenuLeaves45PercentAndATurnRecomputesIt() throws Exception {
        ActivityController<MainActivity> controller = AppTestSupport.launch(null);
        MainActivity activity = controller.get();
        assertTrue(activity.isTablet());
        // On a tablet the header's regional phone is shown.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.header_phone_region).getVisibility());
        activity.getSlidingMenu().toggle();
        assertEquals(450, contentInView(activity));

        RuntimeEnvironment.setQualifiers("sw600dp-w700dp-h1000dp-port-mdpi");
        controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        AppTestSupport.idle();
        assertEquals(315, contentInView(activity));
    }

    @Test
    public void phoneMenuLeaves15Percent() throws Exception {
        MainActivity activity = AppTestSupport.start();
        assertFalse(activity.isTablet());
        assertEquals(View.GONE, activity.findViewById(R.id.header_phone_region).getVisibility());
        activity.getSlidingMenu().toggle();
        // 48 px stays in view, which is 15 percent of a 320 px width.
        assertEquals(48, contentInView(activity));
    }

    /** The width of the page's part that the shown menu leaves in view. */
    private static int contentInView(MainActivity activity) {
        // The sliding menu shifts the main layout's parent sideways, so width minus translation is
        // what stays on screen: for example 1000 - 550 = 450 on the landscape tablet.
        View content = (View) activity.findViewById(R.id.main_layout).getParent();
        return (int) (activity.getSlidingMenu().getWidth() - content.getTranslationX());
    }
}
