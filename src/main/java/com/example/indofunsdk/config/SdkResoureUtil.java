/*
 * Looks up resources by name at runtime through getIdentifier, which is slower than using R
 * constants but needs no compile-time reference.
 */
package com.example.indofunsdk.config;

import android.content.Context;

/**
 * Resource ids looked up by name in the app's package; 0 when there is no such resource.
 */
public class SdkResoureUtil {

    public static int getComponentsLayoutId(Context context, String name) {
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

    public static int getId(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }
}
