// Stand-in for the uni-app runtime's JS callback (the host app provides the runtime; no registry serves it).
package io.dcloud.feature.uniapp.bridge;

/**
 * The JS function that a module method was called with; invoke hands it the result.
 */
public interface UniJSCallback {
    /**
     * Unlike uni-app's interface, this stub has no invokeAndKeepAlive.
     */
    void invoke(Object data);
}
