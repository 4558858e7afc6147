// Stand-in for the Baidu map SDK (com.baidu.mapapi), not the real library: keeps the application
// context that the map uses to load resources.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    private static Context sContext;

    public static void initialize(Context context) {
        // Only keeps the context, unlike Baidu's SDK, which also starts its native engine.
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** The context given to initialize, or null before it. */
    public static Context getContext() {
        return sContext;
    }
}
