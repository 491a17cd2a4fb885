// Stand-in for WeChat on the device, which can't be had here: under Robolectric it installs the
// package that the WeChat SDK looks for, reads back what the app sent it, and answers as WeChat does.
package wechat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import java.lang.reflect.Field;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public final class WeChatApp {
    public static final String PACKAGE = "com.tencent.mm";

    private WeChatApp() {
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Installs WeChat, signed with the certificate that the SDK checks for. */
    public static void install() throws ReflectiveOperationException {
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.signatures = new Signature[] {new Signature((String) signature.get(null))};
        shadowOf(app().getPackageManager()).installPackage(info);
    }

    /** The appid of the last app-register broadcast that reached WeChat, or null. */
    public static String registeredAppId() {
        String appId = null;
        for (Intent intent : shadowOf(app()).getBroadcastIntents()) {
            if ("com.tencent.mm.plugin.openapi.Intent.ACTION_HANDLE_APP_REGISTER".equals(intent.getAction())) {
                appId = Uri.parse(intent.getStringExtra("_mmessage_content")).getQueryParameter("appid");
            }
        }
        return appId;
    }

    /** Takes the next share request started in WeChat, read as WeChat reads it; null when none is left. */
    public static SendMessageToWX.Req nextShare() {
        for (Intent intent; (intent = shadowOf(app()).getNextStartedActivity()) != null; ) {
            if (PACKAGE.equals(intent.getComponent().getPackageName())) {
                return new SendMessageToWX.Req(intent.getExtras());
            }
        }
        return null;
    }

    /** WeChat's reply: starts the app's callback page with resp in its intent; returns the page. */
    public static Activity answer(BaseResp resp, String page) throws ClassNotFoundException {
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app().getPackageName();
        args.targetClassName = page;
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        MMessageActV2.send(new ContextWrapper(app()) {
            @Override
            public String getPackageName() {
                return PACKAGE;
            }
        }, args);
        Intent intent = shadowOf(app()).getNextStartedActivity().putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        return Robolectric.buildActivity(Class.forName(page).asSubclass(Activity.class), intent).setup().get();
    }
}
