// Stand-in for Google Play services' advertising id client, which only works on a device:
// answers one id made for the process, with ad tracking not limited.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.util.UUID;

public class AdvertisingIdClient
{
    private static Info info = new Info(UUID.randomUUID().toString(), false);

    /**
     * Answers on any thread; the Play services version throws on the main thread.
     */
    public static Info getAdvertisingIdInfo(Context context)
    {
        return info;
    }

    /** For tests only. */
    public static void setAdvertisingIdInfo(Info newInfo)
    {
        info = newInfo;
    }

    public static final class Info
    {
        private final String id;
        private final boolean limitAdTrackingEnabled;

        public Info(String id, boolean limitAdTrackingEnabled)
        {
            this.id = id;
            this.limitAdTrackingEnabled = limitAdTrackingEnabled;
        }

        public String getId() { return id; }
        public boolean isLimitAdTrackingEnabled() { return limitAdTrackingEnabled; }
    }
}
