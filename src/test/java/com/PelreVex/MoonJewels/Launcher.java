/*
 * Runs the app the way a device and the game would, writing the log to standard output instead of
 * asserting. It starts GraphServer and AttributionIdProvider, launches MainActivity, and waits for
 * the install report before printing what the server received. The system properties "twitter",
 * "page" and "invite" switch on the optional sign-in and invite steps.
 */
package com.PelreVex.MoonJewels;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.facebook.graph.GraphServer;
import com.facebook.katana.provider.AttributionIdProvider;
import com.sun.net.httpserver.HttpsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

/** Starts the app and does what the device and the game would; README.md gives the options. */
@RunWith(AppTestRunner.class)
public class Launcher {
    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        HttpsServer graph = GraphServer.start();
        Robolectric.setupContentProvider(AttributionIdProvider.class, MainActivity.ATTRIBUTION_ID_CONTENT_URI.getAuthority());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // "conversion" matches both the success and the failure message; the result is not
        // checked, so after ten seconds the run goes on either way.
        AppTestRunner.await(() -> AppTestRunner.log("Unity/Jewels").toString().contains("conversion"));
        graph.stop(0);
        System.out.println("Graph stand-in received: " + GraphServer.requests);

        // "twitter" is the sign-in URL handed to openTwitter from a separate thread. The activity
        // built from the started intent gets that URL through the intent's extra.
        String twitter = System.getProperty("twitter");
        if (twitter != null) {
            Thread unity = new Thread(() -> activity.openTwitter(twitter));
            unity.start();
            unity.join();
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            Activity signIn = Robolectric.buildActivity(TwitterWebViewActivity.class, intent).setup().get();
            WebView webView = (WebView) shadowOf(signIn).getContentView();
            String page = System.getProperty("page");
            // "back" cancels sign-in. Any other page is first offered to the WebView client, which
            // may consume it as a callback; it is loaded only when the client returns false.
            if ("back".equals(page))
                signIn.onBackPressed();
            else if (page != null && !shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, page))
                webView.loadUrl(page);
        }

        // "invite" is a comma-separated list of ids, so "a,b" delivers RESULT_OK with two ids, and
        // an empty value delivers RESULT_CANCELED.
        String invite = System.getProperty("invite");
        if (invite != null) {
            activity.openInvintation();
            shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                    invite.isEmpty() ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                    new Intent().putExtra("com.google.android.gms.appinvite.RESULT_INVITATION_IDS", invite.split(",")));
        }
    }
}
