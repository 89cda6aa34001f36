/*
 * Shows a Twitter page in a WebView and reports the outcome to the Unity object "Main Model". The
 * page comes from the "twitter-url" extra. A navigation to a URL starting with "twitter" counts as
 * the auth callback: it is forwarded to OnTwitterAuthCallback and the activity finishes. Pressing
 * Back instead sends OnTwitterAuthCancel.
 */
package com.PelreVex.MoonJewels;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.unity3d.player.UnityPlayer;

public class TwitterWebViewActivity extends Activity
{

    //-------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient()
        {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                boolean baseResult;
                Log.d("Unity", url);

                // Returning true stops the WebView from loading this callback URL. Every other URL
                // falls through to the default WebViewClient handling.
                if (url.startsWith("twitter"))
                {
                    baseResult = true;
                    UnityPlayer.UnitySendMessage("Main Model", "OnTwitterAuthCallback", url);
                    finish();
                }
                else
                    baseResult = super.shouldOverrideUrlLoading(view, url);
                return baseResult;
            }
        });
        setContentView(webView);

        String url = getIntent().getStringExtra("twitter-url");
        webView.loadUrl(url);
    }

    //-----------------------------------------------------------------------
    @Override
    public void onBackPressed()
    {
        UnityPlayer.UnitySendMessage("Main Model", "OnTwitterAuthCancel", "");
        // Back never steps through the WebView history; it always cancels and closes the activity.
        finish();
    }

    //-----------------------------------------------------------------------
    @Override
    protected void onDestroy()
    {
        Log.d("Unity", "Destroying Twitter web view");
        // destroy releases the WebView created in onCreate before the activity itself is torn
        // down.
        webView.destroy();
        super.onDestroy();
    }

    private WebView webView;
}
