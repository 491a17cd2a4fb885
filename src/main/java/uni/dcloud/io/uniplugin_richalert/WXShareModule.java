/*
 * Lets a uni-app page share a web page to WeChat through JS-callable methods. register builds an
 * IWXAPI for the given appId and keeps it in the api field. It also keeps a broadcast receiver
 * that re-registers the app whenever WeChat asks. sendShare reuses that stored api through
 * WXShareUtil.shareWeb, so register must run first, and dismiss or destroy releases the receiver.
 * Both calls toast their progress and answer the callback with code 200 or 500.
 */
package uni.dcloud.io.uniplugin_richalert;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniDestroyableModule;

import uni.dcloud.io.uniplugin_richalert.util.WXShareUtil;

public class WXShareModule extends UniDestroyableModule {
    String TAG = "WXShareModule";
    private IWXAPI api;
    private BroadcastReceiver receiver;

    @UniJSMethod(uiThread = true)
    public void register(JSONObject jsonObject, final UniJSCallback callback) {
        // When the instance context is not an Activity the call does nothing and the callback is
        // never invoked.
        if (mUniSDKInstance.getContext() instanceof Activity) {
            try {
                String appid = jsonObject.getString("appId");
                Toast.makeText(mUniSDKInstance.getContext(),"注册微信分享 appId ="+appid, Toast.LENGTH_LONG).show();
                // The api field is replaced on every call, so a later sendShare uses the appId of
                // the most recent register.
                api = WXAPIFactory.createWXAPI(mUniSDKInstance.getContext(), appid, true);
                api.registerApp(appid);
                // The previous call's receiver is dropped first; destroy drops the last one.
                destroy();
                // The receiver captures this call's appId and api and is registered on the
                // instance context, so destroy can unregister it.
                mUniSDKInstance.getContext().registerReceiver(receiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // 将该app注册到微信
                        api.registerApp(appid);
                    }
                }, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
                if (callback != null) callback.invoke(new JSONObject().fluentPut("code", 200));
            } catch (Exception e) {
                Log.e(TAG, "error testAsyncFunc--" + jsonObject, e);
                Toast.makeText(mUniSDKInstance.getContext(),"注册微信分享错误"+e.getMessage(), Toast.LENGTH_LONG).show();
                // Any exception thrown in the try block is reported as code 500, with the
                // exception message as msg.
                if (callback != null) callback.invoke(new JSONObject().fluentPut("code", 500).fluentPut("msg", e.getMessage()));
            }
        }
    }


    /**
     * Uses the api from the last register call. If register never ran, api is null and the
     * resulting exception is toasted and answered with code 500.
     */
    @UniJSMethod(uiThread = true)
    public void sendShare(JSONObject jsonObject, final UniJSCallback callback) {
        if (mUniSDKInstance.getContext() instanceof Activity) {
            try {
                String appid = jsonObject.getString("appId");
                String webUrl = jsonObject.getString("webUrl");
                String title = jsonObject.getString("title");
                String content = jsonObject.getString("content");
                String imageUrl = jsonObject.getString("image");

                // getInteger returns null for a missing type, and unboxing that into int throws,
                // which lands in the catch and yields code 500.
                int type = jsonObject.getInteger("type");
                Toast.makeText(mUniSDKInstance.getContext(),"发送分享 appId = "+appid+"  type = "+type, Toast.LENGTH_LONG).show();
                // shareWeb returns false when WeChat is not installed or sendReq returns false,
                // which becomes code 500 with no msg.
                boolean sent = WXShareUtil.shareWeb(api,mUniSDKInstance.getContext(),appid,webUrl,title,content,null,type);
                if (callback != null) callback.invoke(new JSONObject().fluentPut("code", sent ? 200 : 500));
            } catch (Exception e) {
                Log.e(TAG, "error testSyncFunc--", e);
                Toast.makeText(mUniSDKInstance.getContext(),"发送分享错误"+e.getMessage(), Toast.LENGTH_LONG).show();
                if (callback != null) callback.invoke(new JSONObject().fluentPut("code", 500).fluentPut("msg", e.getMessage()));
            }
        }
    }


    @UniJSMethod(uiThread = true)
    public void dismiss() {
        // Exposed to JS so the page can release the refresh receiver without destroying the
        // module.
        destroy();
    }


    @Override
    public void destroy() {
        // The null check lets register call this before any receiver exists and makes repeated
        // calls do nothing.
        if (receiver != null) {
            mUniSDKInstance.getContext().unregisterReceiver(receiver);
            receiver = null;
        }
    }
}
