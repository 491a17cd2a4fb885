package jm.renmai.wxapi;

import io.dcloud.share.mm.AbsWXCallbackActivity;

/**
 * 微信登录和分享回调页面
 */
public class WXEntryActivity extends AbsWXCallbackActivity {

}
