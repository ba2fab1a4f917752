// Stand-in for the StartApp ad SDK, which no registry serves: init does nothing and no ads show.
package com.startapp.android.publish;

import android.content.Context;

public class StartAppSDK {
    public static void init(Context context, String appId, boolean returnAds) {
    }
}
