// Stand-in for the uni-app runtime's page instance (the host app provides the runtime; no registry serves it).
package io.dcloud.feature.uniapp;

import android.content.Context;

/**
 * The page that a module runs in; its context is the page's Activity.
 */
public class UniSDKInstance {
    private final Context context;

    public UniSDKInstance(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
