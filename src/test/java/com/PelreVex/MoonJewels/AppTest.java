package com.PelreVex.MoonJewels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.PelreVex.MoonJewels.AppTestRunner.log;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.facebook.graph.GraphServer;
import com.facebook.katana.provider.AttributionIdProvider;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.sun.net.httpserver.HttpsServer;

import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(AppTestRunner.class)
public class AppTest {
    /**
     * setup() takes the activity through create, start and resume to visible, which is when the
     * start-up log lines and the install report begin.
     */
    private static MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void startLogsStringsAndSurvivesFailedReport() throws Exception {
        MainActivity activity = launch();
        // These are the strings the app logs under "Unity" as soon as it starts.
        assertTrue(log("Unity").containsAll(List.of("Moon Jewels", "Play", "Help", "Tutorial", "Hint")));
        // No Graph server listens here.
        assertTrue(AppTestRunner.await(() -> log("Unity/Jewels").contains("Failed to report conversion")));
        // A failed report must leave the activity running.
        assertFalse(activity.isFinishing());
    }

    /**
     * This is the expected request with the advertiser id masked as ID; the tests append the
     * optional parameters to it.
     */
    private static final String POST = "POST /YOUR_FACEBOOK_APP_ID/activities event=MOBILE_APP_INSTALL&advertiser_id=ID";

    /** Launches with the Graph stand-in up and returns what this launch posted, its advertiser id as ID. */
    private static String report(boolean provider, boolean limited) throws Exception {
        // A fresh id per call lets this launch's post be picked out from posts left by earlier
        // launches.
        String id = UUID.randomUUID().toString();
        // The limited flag sets advertiser_tracking_enabled: true gives 0 and false gives 1.
        AdvertisingIdClient.setAdvertisingIdInfo(new AdvertisingIdClient.Info(id, limited));
        // Without the provider the app's query fails, so it logs "Failed to get cursor" and sends
        // no attribution parameter.
        if (provider)
            Robolectric.setupContentProvider(AttributionIdProvider.class, MainActivity.ATTRIBUTION_ID_CONTENT_URI.getAuthority());
        // The server holds port 443, so the finally block must stop it or the next test cannot
        // bind.
        HttpsServer server = GraphServer.start();
        try {
            launch();
            // This launch's post: an earlier launch may post too.
            assertTrue(AppTestRunner.await(() -> GraphServer.requests.toString().contains(id)
                    && log("Unity/Jewels").containsAll(List.of("200", "Successfully reported a conversion: {\"success\":true}"))));
            // await has already seen the id in requests, so findFirst().get() cannot be empty
            // here.
            return GraphServer.requests.stream().filter(request -> request.contains(id)).findFirst().get().replace(id, "ID");
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void reportPostsInstallEvent() throws Exception {
        String request = report(true, false);
        // The provider makes its id once, so reading it again returns the value the app posted.
        String attributionId = MainActivity.getAttributionId(RuntimeEnvironment.getApplication().getContentResolver());
        assertEquals(POST + "&attribution=" + attributionId + "&advertiser_tracking_enabled=1&application_tracking_enabled=1", request);
    }

    @Test
    public void reportWithoutProviderOrWithLimitedTracking() throws Exception {
        // For example, with no provider and limited tracking the request is the prefix plus
        // "&advertiser_tracking_enabled=0&application_tracking_enabled=1".
        assertEquals(POST + "&advertiser_tracking_enabled=0&application_tracking_enabled=1", report(false, true));
        assertTrue(log("Unity/Jewels").contains("Failed to get cursor"));
    }

    @Test
    public void openTwitterStartsWebViewOnUiThread() throws Exception {
        MainActivity activity = launch();
        // The call comes from a non-UI thread, as the engine's calls would; idling the main looper
        // then runs the work openTwitter posted, before the started intent is read.
        Thread unity = new Thread(() -> activity.openTwitter("https://api.twitter.com/oauth"));
        unity.start();
        unity.join();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(TwitterWebViewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("https://api.twitter.com/oauth", started.getStringExtra("twitter-url"));
    }

    /**
     * The URL goes in the "twitter-url" extra, the same extra openTwitter sets.
     */
    private static ActivityController<TwitterWebViewActivity> twitter() {
        return Robolectric.buildActivity(TwitterWebViewActivity.class,
                new Intent().putExtra("twitter-url", "https://api.twitter.com/oauth")).setup();
    }

    @Test
    public void webViewLoadsUrlAndSendsCallbackToUnity() {
        TwitterWebViewActivity activity = twitter().get();
        WebView webView = (WebView) shadowOf(activity).getContentView();
        assertEquals("https://api.twitter.com/oauth", shadowOf(webView).getLastLoadedUrl());
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // An ordinary page returns false so the WebView loads it, and the activity stays open.
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://api.twitter.com/login"));
        assertFalse(activity.isFinishing());
        assertTrue(client.shouldOverrideUrlLoading(webView, "twitter://callback?oauth_verifier=v"));
        assertTrue(log("Unity").contains("UnitySendMessage Main Model.OnTwitterAuthCallback(twitter://callback?oauth_verifier=v)"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void webViewBackCancelsAndDestroyReleasesWebView() {
        ActivityController<TwitterWebViewActivity> controller = twitter();
        // Back reports a cancel to the game instead of a callback.
        controller.get().onBackPressed();
        assertTrue(log("Unity").contains("UnitySendMessage Main Model.OnTwitterAuthCancel()"));
        assertTrue(controller.get().isFinishing());
        // Destroying the controller must also destroy the WebView.
        controller.destroy();
        assertTrue(shadowOf((WebView) shadowOf(controller.get()).getContentView()).wasDestroyCalled());
    }

    @Test
    public void inviteResultIsLogged() {
        MainActivity activity = launch();
        activity.openInvintation();
        IntentForResult invite = shadowOf(activity).getNextStartedActivityForResult();
        // This is the request code the invite result has to come back with.
        assertEquals(1775011, invite.requestCode);
        assertEquals("com.google.android.gms.appinvite.ACTION_APP_INVITE", invite.intent.getAction());

        Intent ids = new Intent().putExtra("com.google.android.gms.appinvite.RESULT_INVITATION_IDS", new String[] { "a", "b" });
        // Results carrying request code 7 are ignored whether OK or cancelled. Only the two with
        // the invite code log anything: OK with ids {"a","b"} gives "Invited: 2", and cancelled
        // gives "Failed to invite". The "nvite" filter matches both messages.
        activity.onActivityResult(7, Activity.RESULT_OK, ids);
        activity.onActivityResult(7, Activity.RESULT_CANCELED, null);
        shadowOf(activity).receiveResult(invite.intent, Activity.RESULT_OK, ids);
        activity.onActivityResult(1775011, Activity.RESULT_CANCELED, null);
        assertEquals(List.of("Invited: 2", "Failed to invite"),
                log("Unity/Jewels").stream().filter(msg -> msg.contains("nvite")).toList());
    }
}
