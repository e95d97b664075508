/*
 * Tests the side menu: section items, the site switcher, the sign-in and sign-out forms, and the
 * page's reports of the user. Each test starts a fresh MainActivity with WebView posts recorded by
 * PostRecordingWebView. Menu choices go through the logo and wait for their delayed action. Page
 * reports call the bridge on a separate thread and then drain the main looper, so the UI changes
 * the bridge posts have run before the asserts.
 */
package ru.oblelix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ru.oblelix.android.activity.MainActivity;
import ru.oblelix.android.dialogs.AuthDialog;
import ru.oblelix.android.fragments.MainFragment;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PostRecordingWebView.class)
public class SideMenuTest {

    private MainActivity activity;
    private WebView webView;

    @Before
    public void setUp() throws Exception {
        // The recorder's fields are static and outlive a test, so they are cleared before each
        // start.
        PostRecordingWebView.lastPostUrl = null;
        PostRecordingWebView.lastPostBody = null;
        activity = AppTestSupport.start();
        webView = activity.findViewById(R.id.webview);
    }

    /** Opens the menu with the logo, taps the item and lets its 150 ms pass. */
    private void choose(int itemId) {
        activity.findViewById(R.id.header_logo).performClick();
        // Fails early if the logo did not open the menu, so that a wrong page is not blamed on the
        // item.
        assertTrue(activity.getSlidingMenu().isMenuShowing());
        activity.findViewById(itemId).performClick();
        AppTestSupport.later(150);
    }

    /** Reports the user as the page does: through the JS bridge, on a thread of the WebView's own. */
    private void pageReports(String login, String basketTotal) throws InterruptedException {
        // Takes the object registered under the name Android and joins its thread before draining
        // the looper, so that work it posts to the main thread has run.
        MainFragment.WebAppInterface bridge = (MainFragment.WebAppInterface) shadowOf(webView).getJavascriptInterface("Android");
        Thread javaBridge = new Thread(() -> bridge.auth(login, basketTotal), "JavaBridge");
        javaBridge.start();
        javaBridge.join();
        AppTestSupport.idle();
    }

    private String loaded() {
        return shadowOf(webView).getLastLoadedUrl();
    }


    private int menuColor() {
        // Requires the menu background to be a plain ColorDrawable.
        return ((ColorDrawable) activity.findViewById(R.id.sidemenu_layout).getBackground()).getColor();
    }

    /**
     * Fills the sign-in dialog and presses its positive button, and returns the dialog so that
     * tests can check whether it stayed open.
     */
    private AuthDialog openSignIn(String email, String password, boolean remember) {
        choose(R.id.sidemenu_item_auth);
        AuthDialog dialog = (AuthDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.ed_email)).setText(email);
        ((EditText) dialog.findViewById(R.id.ed_pwd)).setText(password);
        ((CheckBox) dialog.findViewById(R.id.check_remember)).setChecked(remember);
        dialog.findViewById(R.id.btn_positive).performClick();
        AppTestSupport.idle();
        return dialog;
    }

    @Test
    public void sectionsOpenOnShopCloseTheMenuAndMarkTheChoice() throws Exception {
        // Home is the chosen site here, yet each section opens on the first site, and by the end
        // the menu colour is the shop's again.
        activity.findViewById(R.id.sidemenu_item_switcher_home_txt).performClick();
        pageReports("user@example.com", "0");

        int[] items = { R.id.sidemenu_item_reg, R.id.sidemenu_item_profile, R.id.sidemenu_item_history, R.id.sidemenu_item_bascket };
        String[] pages = { "registration/", "profile/", "history/", "checkout/" };
        for (int i = 0; i < items.length; i++) {
            choose(items[i]);
            assertEquals("http://m.site-a.example/" + pages[i], loaded());
            assertFalse(activity.getSlidingMenu().isMenuShowing());
            assertTrue(activity.findViewById(items[i]).isSelected());
            // Only the latest choice stays marked; the previous item loses its mark.
            if (i > 0) {
                assertFalse(activity.findViewById(items[i - 1]).isSelected());
            }
        }
        assertEquals(activity.getResources().getColor(R.color.bg_sidemenu_shop), menuColor());

        activity.findViewById(R.id.sidemenu_item_switcher_hobby_txt).performClick();
        // Home under the hobby site needs a further 350 ms before the hobby start page loads with
        // its history cleared.
        choose(R.id.sidemenu_item_home);
        AppTestSupport.later(350);
        assertEquals("http://m.site-c.example/", loaded());
        assertTrue(shadowOf(webView).wasClearHistoryCalled());
        assertFalse(activity.getSlidingMenu().isMenuShowing());
    }

    @Test
    public void siteSwitcherSavesRepaintsAndLoadsTheSite() throws Exception {
        activity.findViewById(R.id.sidemenu_item_switcher_home_txt).performClick();

        // Home is saved as web type 1, and its start page loads.
        assertEquals(1, AppTestSupport.prefs(activity).getInt("web_type", -1));
        assertEquals("http://m.site-b.example/", loaded());
        ImageView logo = activity.findViewById(R.id.header_logo);
        assertEquals(R.drawable.logo_home, shadowOf(logo.getDrawable()).getCreatedFromResId());
        assertEquals(activity.getResources().getColor(R.color.bg_sidemenu_home), menuColor());
        TextView home = activity.findViewById(R.id.sidemenu_item_switcher_home_txt);
        // The active switcher text gets the active colour and plain text, and each of the other
        // two carries exactly one underline.
        assertEquals(activity.getResources().getColor(R.color.txt_menu_item_switcher_active_color), home.getCurrentTextColor());
        assertFalse(home.getText() instanceof Spanned);
        for (int id : new int[] { R.id.sidemenu_item_switcher_shop_txt, R.id.sidemenu_item_switcher_hobby_txt }) {
            Spanned text = (Spanned) ((TextView) activity.findViewById(id)).getText();
            assertEquals(1, text.getSpans(0, text.length(), UnderlineSpan.class).length);
        }

        activity.findViewById(R.id.sidemenu_item_switcher_hobby_txt).performClick();
        assertEquals("http://m.site-c.example/", loaded());
        assertEquals(R.drawable.logo_hobby, shadowOf(logo.getDrawable()).getCreatedFromResId());

        // A new start reads the saved type and opens the hobby site.
        MainActivity restarted = AppTestSupport.start();
        assertEquals("http://m.site-c.example/",
                shadowOf((WebView) restarted.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void tappingTheActiveSiteOnlyClearsTheHistory() {
        // Tapping the shop switcher that is already active keeps the registration page and, after
        // 350 ms, only clears the history.
        choose(R.id.sidemenu_item_reg);
        activity.findViewById(R.id.sidemenu_item_switcher_shop_txt).performClick();
        AppTestSupport.later(350);

        assertEquals("http://m.site-a.example/registration/", loaded());
        assertTrue(shadowOf(webView).wasClearHistoryCalled());
    }

    @Test
    public void signInPostsTheFormOnlyWithBothFields() {
        // An empty password keeps the dialog open and posts nothing.
        AuthDialog dialog = openSignIn("user@example.com", "", false);
        assertTrue(dialog.isShowing());
        assertNull(PostRecordingWebView.lastPostUrl);

        ((EditText) dialog.findViewById(R.id.ed_pwd)).setText("secret");
        dialog.findViewById(R.id.btn_positive).performClick();
        AppTestSupport.idle();

        assertEquals("http://www.site-a.example/return/", PostRecordingWebView.lastPostUrl);
        // The form is posted URL-encoded to the return page, with @ as %40 and logout=1, and a
        // separate progress dialog then shows.
        assertEquals("login=user%40example.com&password=secret&logout=1", PostRecordingWebView.lastPostBody);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        assertNotSame(dialog, progress);
    }

    @Test
    public void rememberMeFillsTheNextSignInAndUntickedClearsIt() {
        // A ticked remember box saves the credentials, so the next dialog opens filled; an
        // unticked sign-in removes the saved login.
        openSignIn("user@example.com", "secret", true).dismiss();
        choose(R.id.sidemenu_item_auth);
        AuthDialog again = (AuthDialog) ShadowDialog.getLatestDialog();
        assertEquals("user@example.com", again.getEmail());
        assertEquals("secret", again.getPwd());
        assertTrue(again.isRemember());
        again.dismiss();

        openSignIn("user@example.com", "secret", false);
        assertNull(AppTestSupport.prefs(activity).getString("login", null));
    }

    @Test
    public void pageReportOfAUserShowsHisItemsAndClosesTheSignIn() throws Exception {
        AuthDialog dialog = openSignIn("user@example.com", "wrong", false);
        // A guest report after a sign-in attempt counts as a failure: the error toast shows and
        // the dialog stays open.
        pageReports("guest", "0");
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.msg_auth_error), ShadowToast.getTextOfLatestToast());

        // A report naming the user closes the dialog, saves auth, swaps the guest items for the
        // user's, and puts the basket total in brackets.
        pageReports("user@example.com", "3");
        assertFalse(dialog.isShowing());
        assertTrue(AppTestSupport.prefs(activity).getBoolean("auth", false));
        for (int id : new int[] { R.id.sidemenu_item_profile, R.id.sidemenu_item_history, R.id.sidemenu_item_logout }) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
        for (int id : new int[] { R.id.sidemenu_item_auth, R.id.sidemenu_item_reg }) {
            assertEquals(View.GONE, activity.findViewById(id).getVisibility());
        }
        TextView basket = activity.findViewById(R.id.sidemenu_item_bascket_txt);
        assertEquals("Корзина (3)", basket.getText().toString());

        // A later guest report restores the guest items and the bare basket label.
        pageReports("guest", "0");
        assertEquals("Корзина", basket.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sidemenu_item_auth).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.sidemenu_item_logout).getVisibility());
    }

    @Test
    public void menuItemsStandInMenuTypeOrder() {
        // Text views are listed in the string array's order, so the test fails if the layout and
        // the array disagree.
        int[] texts = { R.id.sidemenu_item_home_txt, R.id.sidemenu_item_auth_txt, R.id.sidemenu_item_reg_txt,
                R.id.sidemenu_item_profile_txt, R.id.sidemenu_item_history_txt, R.id.sidemenu_item_logout_txt,
                R.id.sidemenu_item_bascket_txt };
        String[] names = activity.getResources().getStringArray(R.array.array_side_menu);
        for (int i = 0; i < texts.length; i++) {
            assertEquals(names[i], ((TextView) activity.findViewById(texts[i])).getText().toString());
        }
    }

    @Test
    public void signOutPostsTheLogoutFormAndClosesTheMenu() throws Exception {
        pageReports("user@example.com", "0");
        choose(R.id.sidemenu_item_logout);

        assertEquals("http://www.site-a.example/return/", PostRecordingWebView.lastPostUrl);
        // Sign-out posts zeros and logout=0 to the same return page and closes the menu.
        assertEquals("login=0&password=0&logout=0", PostRecordingWebView.lastPostBody);
        assertFalse(activity.getSlidingMenu().isMenuShowing());
    }
}
