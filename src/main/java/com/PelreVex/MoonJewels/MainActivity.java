/*
 * Hosts the Unity player and adds the Android-side services that it calls into. On creation it
 * starts a daemon thread. That thread reads the advertising ID and the Facebook attribution ID,
 * posts them as a MOBILE_APP_INSTALL event to the Graph API and logs the reply; any failure is
 * only logged. openTwitter starts a Twitter web view and openInvintation starts an app-invite
 * screen. onActivityResult receives the invite result by matching REQUEST_INVITE.
 */
package com.PelreVex.MoonJewels;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.net.http.AndroidHttpClient;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.appinvite.AppInviteInvitation;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

public class MainActivity extends com.unity3d.player.UnityPlayerNativeActivity
{
    /**
     * getAttributionId reads this provider and treats a null or empty cursor as having no
     * attribution ID.
     */
    static final Uri ATTRIBUTION_ID_CONTENT_URI = Uri
            .parse("content://com.facebook.katana.provider.AttributionIdProvider");
    static final String ATTRIBUTION_ID_COLUMN_NAME = "aid";

    /**
     * onActivityResult compares against this request code to tell the invite result apart from
     * other results.
     */
    final int REQUEST_INVITE = 1775011;

    //-----------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        Log.i("Unity", "Moon Gems activity created");

        // Make sure AsyncTask is loaded early
        try
        {
            // Class.forName initialises the class here, on the thread running onCreate; if it
            // fails, the failure is only logged.
            Class.forName("android.os.AsyncTask");
        }
        catch (ClassNotFoundException e)
        {
            Log.w("unity/Jewels", "Can't load AsyncTask");
        }

        // Perform 'install event' installs/updates report for Facebook stats
        {
            // The report does network I/O, so it runs off the UI thread. As a daemon, the thread
            // does not keep the process alive. It starts on every onCreate, so a recreated
            // activity reports again.
            Thread conversionReportThread = new Thread(new Runnable()
            {
                public void run()
                {
                    reportConversion(MainActivity.this);
                }
            });
            conversionReportThread.setDaemon(true);
            conversionReportThread.start();
        }

        //Show localization errors
        Log.v("Unity", getString(R.string.app_name));
        Log.v("Unity", getString(R.string.play));
        Log.v("Unity", getString(R.string.help));
        Log.v("Unity", getString(R.string.tutorial));
        Log.v("Unity", getString(R.string.hint));

        // The superclass onCreate runs only after the report thread has started and the strings
        // have been logged.
        super.onCreate(savedInstanceState);
    }

    //-----------------------------------------------------------------------
    public void openTwitter(final String url)
    {
        // runOnUiThread starts the activity on the UI thread, whatever thread calls this. The url
        // travels as the "twitter-url" extra, which TwitterWebViewActivity loads.
        runOnUiThread(new Runnable()
        {
            public void run()
            {
                Log.i("Unity", "Open Twitter: " + url);
                Intent intent = new Intent(MainActivity.this, TwitterWebViewActivity.class);
                intent.putExtra("twitter-url", url);
                startActivity(intent);
            }
        });
    }

    //-----------------------------------------------------------------------
    //-----------------------------------------------------------------------
    static String getAttributionId(ContentResolver contentResolver)
    {
        // The ID stays null when the cursor is null or has no first row, and callers must allow
        // for that.
        String attributionId = null;

        String[] projection =
        { ATTRIBUTION_ID_COLUMN_NAME };
        Cursor c = contentResolver.query(ATTRIBUTION_ID_CONTENT_URI, projection, null, null, null);
        try
        {
            if (c == null || !c.moveToFirst())
            {
                Log.w("Unity/Jewels", "Failed to get cursor");
            }
            else
            {
                // Only the first row's value is used.
                attributionId = c.getString(c.getColumnIndex(ATTRIBUTION_ID_COLUMN_NAME));
            }
        }
        finally
        {
            // The cursor is closed on both paths, even if reading the column throws.
            if (c != null)
            {
                c.close();
            }
        }

        return attributionId;
    }

    //-----------------------------------------------------------------------
    static AdvertisingIdClient.Info getAdvertisingInfo(Context ctx) throws Exception
    {
        // getAdvertisingIdInfo blocks and may throw, so it is called here only from the report
        // thread; reportConversion catches the exception.
        return AdvertisingIdClient.getAdvertisingIdInfo(ctx);
    }

    //-----------------------------------------------------------------------
    static void reportConversion(Context ctx)
    {
        // The client stays null until it is created, so the finally block shuts down only a client
        // that was actually built.
        HttpClient httpClient = null;
        try
        {
            // An exception at any step, for example Play services being unavailable, skips the
            // request and lands in the catch below.
            final AdvertisingIdClient.Info advertisingInfo = getAdvertisingInfo(ctx);
            final String attributionId = getAttributionId(ctx.getContentResolver());
            httpClient = AndroidHttpClient.newInstance("Android");
            final HttpPost request = new HttpPost("https://graph.facebook.com/YOUR_FACEBOOK_APP_ID/activities");
            // The request body is the form-encoded list built by createParams.
            final UrlEncodedFormEntity entity = new UrlEncodedFormEntity(createParams(advertisingInfo, attributionId));
            request.setEntity(entity);

            // Do the request
            final HttpResponse resp = httpClient.execute(request);
            Log.i("Unity/Jewels", "" + resp.getStatusLine().getStatusCode());

            // Log the response lines
            final BufferedReader rd = new BufferedReader(new InputStreamReader(resp.getEntity().getContent()));
            // The loop reads the body until readLine returns null at the end of the stream.
            for(;;)
            {
                String msg = rd.readLine();
                if (msg == null)
                    break;
                Log.i("Unity/Jewels", "Successfully reported a conversion: " + msg);
            }
            rd.close();
        }
        catch (Exception e)
        {
            Log.w("Unity/Jewels", "Failed to report conversion", e);
        }
        finally
        {
            // Shutting down the connection manager releases the client after both success and
            // failure.
            if (httpClient != null)
                httpClient.getConnectionManager().shutdown();
        }
    }

    //-----------------------------------------------------------------------
    private static List<NameValuePair> createParams(AdvertisingIdClient.Info info,
            final String attributionId)
    {
        // The order is event, advertiser_id, then attribution only when known, then the two
        // tracking flags.
        List<NameValuePair> result = new ArrayList<NameValuePair>();
        result.add(new BasicNameValuePair("event", "MOBILE_APP_INSTALL"));

        result.add(new BasicNameValuePair("advertiser_id", info.getId()));
        if (attributionId != null)
        {
            result.add(new BasicNameValuePair("attribution", attributionId));
        }
        // The value is inverted. With limit-ad-tracking on, isLimitAdTrackingEnabled returns true
        // and this sends "0"; with it off, this sends "1".
        result.add(new BasicNameValuePair("advertiser_tracking_enabled", info.isLimitAdTrackingEnabled() ? "0" : "1"));
        result.add(new BasicNameValuePair("application_tracking_enabled", "1"));
        return result;
    }

    //-----------------------------------------------------------------------
    public void openInvintation()
    {
        // The invite screen is built with the title "Moon Jewels". Its result comes back to
        // onActivityResult under REQUEST_INVITE.
        Intent intent = new AppInviteInvitation.IntentBuilder("Moon Jewels").build();
        startActivityForResult(intent, REQUEST_INVITE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_INVITE) {
            // getInvitationIds reads one ID per sent invitation from the returned data, and only
            // their count is logged.
            if (resultCode == RESULT_OK) {
                // Get the invitation IDs of all sent messages
                String[] ids = AppInviteInvitation
                        .getInvitationIds(resultCode, data);

                Log.d("Unity/Jewels", "Invited: " + ids.length);
            } else {
                // Sending failed or it was canceled
                Log.w("Unity/Jewels", "Failed to invite");
            }
        }
    }

}
