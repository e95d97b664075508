/*
 * Starts the main activity under Robolectric and checks what it first shows: what the WebView last
 * loaded, which side menu items a guest sees, and the header logo.
 */
package ru.oblelix.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.oblelix.android.activity.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startShowsHeaderShopPageAndGuestMenu() throws Exception {
        MainActivity activity = AppTestSupport.start();

        WebView webView = activity.findViewById(R.id.webview);
        // Both values come from the shadow's record of the last loadUrl call, so the URL and the
        // header map must have been passed in that same call.
        assertEquals("http://m.site-a.example/", shadowOf(webView).getLastLoadedUrl());
        assertEquals(Collections.singletonMap("X-Client-Type", "Mobile-App"),
                shadowOf(webView).getLastAdditionalHttpHeaders());

        // Sign-in and registration must be visible, and profile, history and logout must be GONE
        // rather than merely INVISIBLE.
        int[] shown = { R.id.sidemenu_item_auth, R.id.sidemenu_item_reg };
        int[] gone = { R.id.sidemenu_item_profile, R.id.sidemenu_item_history, R.id.sidemenu_item_logout };
        for (int id : shown) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
        for (int id : gone) {
            assertEquals(View.GONE, activity.findViewById(id).getVisibility());
        }

        ImageView logo = activity.findViewById(R.id.header_logo);
        // getCreatedFromResId gives the resource id the drawable was loaded from, so the logo is
        // identified by id rather than by comparing images.
        assertEquals(R.drawable.logo_shop, shadowOf(logo.getDrawable()).getCreatedFromResId());
    }
}
