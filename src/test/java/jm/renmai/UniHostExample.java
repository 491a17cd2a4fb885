/*
 * Runs uni-app plugin modules under Robolectric the way the runtime would. `load` looks up a
 * module by name in the `dcloud_uniplugins.json` asset, creates the module and attaches it to a
 * page. `call` finds an annotated JS method by reflection, runs it on the thread the annotation
 * asks for, and collects whatever the method passes to its callback. The `run` entry point drives
 * both from system properties. After each call it drains and prints the broadcasts, share intents,
 * toasts and logs recorded by `WeChatApp`, so each one is reported only once. The module tests
 * reuse `load` and `call` statically.
 */
package jm.renmai;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniDestroyableModule;
import io.dcloud.share.mm.AbsWXCallbackActivity;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.FutureTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import wechat.WeChatApp;

/**
 * Does the uni-app runtime's part for the WXShare modules, under Robolectric: opens a page, creates
 * the module that -Dmodule names from the app's dcloud_uniplugins.json, and calls the JS methods
 * that -Dcalls lists on it, each with the JSON options in the -D property of its name. WeChat is
 * installed unless -Dwechat=off. Not a test: start it with -Dtest=UniHostExample (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class UniHostExample {

    /** Creates module name as the runtime does and hands it the page that it runs in. */
    public static UniDestroyableModule load(Activity page, String name) throws Exception {
        JSONObject plugins;
        // The asset is read from the page's own assets, and try-with-resources closes the stream
        // once it has been parsed.
        try (InputStream in = page.getAssets().open("dcloud_uniplugins.json")) {
            plugins = JSON.parseObject(in, JSONObject.class);
        }
        // Expected shape: `nativePlugins` is an array of groups, and each group holds a `plugins`
        // array of objects with `name` and `class`. The first entry whose name matches wins, so a
        // duplicate name later in the file is never used.
        for (Object group : plugins.getJSONArray("nativePlugins")) {
            for (Object plugin : ((JSONObject) group).getJSONArray("plugins")) {
                if (name.equals(((JSONObject) plugin).getString("name"))) {
                    String className = ((JSONObject) plugin).getString("class");
                    // The class needs a public no-argument constructor and must extend
                    // `UniDestroyableModule`; otherwise this throws a reflective exception or a
                    // `ClassCastException`.
                    UniDestroyableModule module = (UniDestroyableModule) Class.forName(className).getConstructor().newInstance();
                    // The instance is attached before returning, so module code that reads
                    // `mUniSDKInstance.getContext()` gets the page Activity.
                    module.mUniSDKInstance = new UniSDKInstance(page);
                    return module;
                }
            }
        }
        throw new IllegalArgumentException("no module " + name);
    }

    /**
     * Calls a JS method as the runtime does, on the UI thread or, when uiThread is false, on a JS
     * thread with a looper of its own; returns what the method handed its callback.
     */
    public static List<Object> call(Object module, String method, String options) throws Exception {
        // `getMethods` sees only public methods, inherited ones included. A JS method is found
        // only if it is public, carries `@UniJSMethod` and has exactly this name.
        for (Method m : module.getClass().getMethods()) {
            UniJSMethod js = m.getAnnotation(UniJSMethod.class);
            if (js != null && m.getName().equals(method)) {
                // A thread-safe list, because the callback may add results from the JS thread
                // rather than the caller's.
                List<Object> results = new CopyOnWriteArrayList<>();
                UniJSCallback callback = results::add;
                // A method with no parameters gets no arguments. Any other method gets exactly
                // two: the parsed options and the callback. For example, `register` with
                // `"{appId:'wxA'}"` receives a `JSONObject` holding `appId` plus the collecting
                // callback.
                Object[] args = m.getParameterCount() == 0 ? new Object[0] : new Object[] {JSON.parseObject(options), callback};
                // Wrapping the invocation in a `FutureTask` lets any exception the method throws
                // reach this caller through `get`, whichever thread ran it.
                FutureTask<Object> task = new FutureTask<>(() -> m.invoke(module, args));
                if (js.uiThread()) {
                    task.run();
                } else {
                    new Thread(() -> {
                        // The fresh thread gets its own `Looper`, so code that creates Handlers
                        // there does not fail; `loop` is never called on it.
                        Looper.prepare();
                        task.run();
                    }, "JSThread").start();
                }
                // Blocks until the method returns. The returned list therefore holds the callbacks
                // made before then, and a failure is rethrown wrapped in an `ExecutionException`.
                task.get();
                return results;
            }
        }
        throw new NoSuchMethodException(method);
    }

    @Test
    public void run() throws Exception {
        // WeChat is installed when the property is absent or has any value other than `off`.
        if (!"off".equals(System.getProperty("wechat"))) {
            WeChatApp.install();
        }
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        String name = System.getProperty("module", "uniplugin_wxshare");
        UniDestroyableModule module = load(page, name);
        System.out.println("module " + name + ": " + module.getClass().getName());
        // Each name in `calls` also names the property that holds its options, defaulting to `{}`.
        // For example, `-Dcalls=register -Dregister={appId:'wx1'}` calls `register` once with that
        // appid.
        for (String method : System.getProperty("calls", "register,sendShare,dismiss").split(",")) {
            String options = System.getProperty(method, "{}");
            System.out.println("> " + method + " " + options);
            // The toast count is taken before the call, so only toasts shown during this call are
            // reported.
            int toasts = ShadowToast.shownToastCount();
            for (Object result : call(module, method, options)) {
                System.out.println("  callback: " + JSON.toJSONString(result));
            }
            if (ShadowToast.shownToastCount() > toasts) {
                System.out.println("  toasts: " + (ShadowToast.shownToastCount() - toasts) + ", last: " + ShadowToast.getTextOfLatestToast());
            }
            if (WeChatApp.registeredAppId() != null) {
                System.out.println("  WeChat got the app-register broadcast, appid " + WeChatApp.registeredAppId());
                // `registeredAppId` scans every recorded broadcast. Clearing them keeps the next
                // call from reporting the same register again.
                shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
            }
            // `nextShare` consumes started intents, so the loop ends once every share sent to
            // WeChat has been printed.
            for (SendMessageToWX.Req req; (req = WeChatApp.nextShare()) != null; ) {
                Bitmap thumb = BitmapFactory.decodeByteArray(req.message.thumbData, 0, req.message.thumbData.length);
                System.out.println("  WeChat got a share: scene " + req.scene + ", title " + req.message.title
                        + ", description " + req.message.description + ", page " + ((WXWebpageObject) req.message.mediaObject).webpageUrl
                        + ", thumbnail " + thumb.getWidth() + "x" + thumb.getHeight() + " (" + req.message.thumbData.length + " bytes)");
                SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
                // The reply carries the request's transaction back, as WeChat does, and is
                // delivered to the app's `WXEntryActivity`.
                resp.transaction = req.transaction;
                WeChatApp.answer(resp, "jm.renmai.wxapi.WXEntryActivity");
                for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(AbsWXCallbackActivity.TAG)) {
                    System.out.println("  WeChat answered; " + item.msg);
                }
                // Clearing the log makes the next answer print only its own callback lines.
                ShadowLog.clear();
            }
        }
    }
}
