// Stand-in for uni-app's WeChat pay callback page (part of the uni-app runtime; no registry serves it).
package io.dcloud.feature.payment.weixin;

import io.dcloud.share.mm.AbsWXCallbackActivity;

/**
 * The page that WeChat starts with a payment's reply; it reads it as the share page does.
 */
public class AbsWXPayCallbackActivity extends AbsWXCallbackActivity {
}
