// Stand-in for uni-app's WeChat callback page (part of the uni-app runtime; no registry serves it).
package io.dcloud.share.mm;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * The page that WeChat starts with its request or reply: hands the intent to the WeChat SDK, logs
 * what the SDK read, and finishes.
 */
public class AbsWXCallbackActivity extends Activity implements IWXAPIEventHandler {
    public static final String TAG = "WXCallback";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXAPIFactory.createWXAPI(this, null).handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
        Log.i(TAG, getClass().getSimpleName() + " read request type " + req.getType());
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.i(TAG, getClass().getSimpleName() + " read reply type " + resp.getType() + ", errCode " + resp.errCode);
    }
}
