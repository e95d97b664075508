/*
 * Replaces WebView's postUrl in tests with a recorder that keeps the last URL, and the body
 * decoded as UTF-8, in static fields that each test must reset.
 */
package ru.oblelix.android;

import android.webkit.WebView;

import java.nio.charset.StandardCharsets;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/** Robolectric's WebView with postUrl recorded: the last URL and body posted. */
@Implements(WebView.class)
public class PostRecordingWebView extends ShadowWebView {
    public static String lastPostUrl;
    public static String lastPostBody;

    @Implementation
    protected void postUrl(String url, byte[] postData) {
        lastPostUrl = url;
        lastPostBody = new String(postData, StandardCharsets.UTF_8);
    }
}
