// Stand-in for the Qiyu customer-service SDK, written for this project.
package com.qiyukf.unicorn.api;

import android.content.Context;
import android.util.Log;

/**
 * There is no chat service behind this stand-in: init records that the app set it up, and
 * opening the service screen only logs the request.
 */
public final class Unicorn {
    private static final String TAG = "Unicorn";
    private static boolean sInitialized;

    private Unicorn() {
    }

    public static boolean init(Context context, String appKey, YSFOptions options, UnicornImageLoader imageLoader) {
        sInitialized = context != null && appKey != null && !appKey.isEmpty();
        return sInitialized;
    }

    public static void openServiceActivity(Context context, String title, ConsultSource source) {
        if (!sInitialized) {
            Log.w(TAG, "openServiceActivity before init");
            return;
        }
        Log.i(TAG, "no customer service in this build: " + title + " (" + source.custom + ")");
    }
}
