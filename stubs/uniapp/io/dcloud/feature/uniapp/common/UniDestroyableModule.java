// Stand-in for the uni-app runtime's module base class (the host app provides the runtime; no registry serves it).
package io.dcloud.feature.uniapp.common;

import io.dcloud.feature.uniapp.UniSDKInstance;

/**
 * A native plugin module: the runtime creates it, hands it the instance it runs in, and calls
 * destroy when that page goes.
 */
public abstract class UniDestroyableModule {
    /**
     * Unlike uni-app, this stub declares this field itself instead of inheriting it from
     * UniModule.
     */
    public UniSDKInstance mUniSDKInstance;

    public abstract void destroy();
}
