/*
 * Offers JS-callable WeChat web-page sharing for a uni-app page without keeping an api field.
 * register creates an IWXAPI, registers the appId and keeps a broadcast receiver that repeats the
 * registration when WeChat asks. sendShare builds its own IWXAPI from the appId in its options.
 * Both methods report through callBack, which sends code 200 or 500, plus the full stack trace
 * when an exception occurs. Toasts appear only when WXShareUtil.isDebug accepts the options' debug
 * flag, and destroy or dismiss unregisters the receiver.
 */
package uni.jcloud.io.uniplugin_wxshare;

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

import java.io.PrintWriter;
import java.io.StringWriter;

import uni.jcloud.io.uniplugin_wxshare.util.WXShareUtil;

public class WXShareModule extends UniDestroyableModule {
    String TAG = "WXShareModule";
    private BroadcastReceiver receiver;
    @UniJSMethod(uiThread = true)
    public void register(JSONObject jsonObject, final UniJSCallback callback) {
        // A non-Activity context makes the call a no-op, and the callback is not invoked.
        if (mUniSDKInstance.getContext() instanceof Activity) {
            try {
                Boolean debug = jsonObject.getBoolean("debug");
                String appid = jsonObject.getString("appId");
                if (WXShareUtil.isDebug(debug))
                    Toast.makeText(mUniSDKInstance.getContext(), "注册微信分享 options =" + jsonObject.toJSONString(), Toast.LENGTH_LONG).show();
                // The api is local, and only the receiver below keeps a reference to it, so it
                // stays in use for as long as that receiver is registered.
                final IWXAPI api = WXAPIFactory.createWXAPI(mUniSDKInstance.getContext(), appid);
                api.registerApp(appid);
                // The previous call's receiver is dropped first; destroy drops the last one.
                destroy();
                mUniSDKInstance.getContext().registerReceiver(receiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // 将该app注册到微信
                        api.registerApp(appid);
                    }
                }, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
                callBack(callback, 200, null);
            } catch (Exception e) {
                Log.e(TAG, "error testAsyncFunc--" + jsonObject, e);
                callBack(callback, 500, e);
            }
        }
    }

    /**
     * Does nothing when the callback is null. msg is added only when an exception is passed, so
     * the 500 for an unsent share carries no msg.
     */
    private void callBack(UniJSCallback callback, int code, Exception e) {
        if (callback != null) {
            JSONObject result = new JSONObject();
            result.put("code", code);
            if (e != null) {
                result.put("msg", getExceptionString(e));
            }
            callback.invoke(result);
        }
    }

    @UniJSMethod(uiThread = false)
    public void sendShare(JSONObject jsonObject, final UniJSCallback callback) {
        if (mUniSDKInstance.getContext() instanceof Activity) {
            try {
                Boolean debug = jsonObject.getBoolean("debug");
                String appid = jsonObject.getString("appId");
                String webUrl = jsonObject.getString("webUrl");
                String title = jsonObject.getString("title");
                String content = jsonObject.getString("content");
                String imageUrl = jsonObject.getString("image");

                // A missing type yields null from getInteger, and unboxing it throws into the
                // catch, giving code 500.
                int type = jsonObject.getInteger("type");
                if (WXShareUtil.isDebug(debug))
                    Toast.makeText(mUniSDKInstance.getContext(), "分享 options " + jsonObject.toJSONString(), Toast.LENGTH_LONG).show();
                // A fresh IWXAPI is created for each share from the appId in these options, so
                // sendShare reads nothing that register stored.
                boolean sent = WXShareUtil.shareWeb(WXAPIFactory.createWXAPI(mUniSDKInstance.getContext(), appid), mUniSDKInstance.getContext(), appid, webUrl, title, content, imageUrl, type);

                // 500 when WeChat is not installed or the request was not sent.
                callBack(callback, sent ? 200 : 500, null);

            } catch (Exception e) {
                Log.e(TAG, "error testSyncFunc--", e);
                callBack(callback, 500, e);
            }
        }
    }

    /**
     * 记录异常栈信息
     */
    private String getExceptionString(Throwable e) {
        // The stack trace is printed into a StringWriter and returned as one string. finally
        // closes the PrintWriter whether or not printing throws.
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        try {
            e.printStackTrace(pw);
            return sw.toString();
        } finally {
            pw.close();
        }
    }


    @UniJSMethod(uiThread = true)
    public void dismiss() {
        destroy();
    }


    @Override
    public void destroy() {
        // The null check lets register call this before any receiver exists and makes a second
        // dismiss do nothing.
        if (receiver != null) {
            mUniSDKInstance.getContext().unregisterReceiver(receiver);
            receiver = null;
        }
    }
}
