// Stand-in for android.net.http.AndroidHttpClient, gone from the SDK that Robolectric runs:
// hands on to Apache HttpClient 4.5.
package android.net.http;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.HttpClientBuilder;

public final class AndroidHttpClient
{
    public static HttpClient newInstance(String userAgent)
    {
        return HttpClientBuilder.create().setUserAgent(userAgent).build();
    }
}
