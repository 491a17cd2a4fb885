/*
 * Tests the module registered as `uniplugin_richalert` through `UniHostExample.load` and `call`.
 * `register` must broadcast the appid to WeChat. `sendShare` must send the title, description and
 * page URL to the scene chosen by `type`. A missing type or a missing WeChat must show a toast and
 * send nothing. Callback results are never read here; the tests check what reached WeChat and the
 * latest toast instead.
 */
package uni.dcloud.io.uniplugin_richalert;

import static jm.renmai.UniHostExample.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import io.dcloud.feature.uniapp.common.UniDestroyableModule;

import jm.renmai.UniHostExample;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import wechat.WeChatApp;

@RunWith(RobolectricTestRunner.class)
public class WXShareModuleTest {
    /**
     * A share's options, with the empty image. The `%s` is filled with either a `type` field or an
     * unrelated field, so the same template covers shares with and without a type.
     */
    private static final String SHARE = "{appId:'wxA',webUrl:'https://e.com/p',title:'T',content:'D',image:'',%s}";
    private UniDestroyableModule module;

    @Before
    public void loadModule() throws Exception {
        module = UniHostExample.load(Robolectric.buildActivity(Activity.class).setup().get(), "uniplugin_richalert");
    }

    @Test
    public void registerBroadcastsTheAppId() throws Exception {
        WeChatApp.install();
        call(module, "register", "{appId:'wxA'}");
        assertEquals("wxA", WeChatApp.registeredAppId());
    }

    @Test
    public void sendShareSendsThePageToTheChosenScene() throws Exception {
        WeChatApp.install();
        call(module, "register", "{appId:'wxA'}");
        // Type 1 must go to `WXSceneSession` and type 2 to `WXSceneTimeline`. Each loop pass takes
        // its own share from WeChat before sending the next.
        for (int type = 1; type <= 2; type++) {
            call(module, "sendShare", String.format(SHARE, "type:" + type));
            SendMessageToWX.Req req = WeChatApp.nextShare();
            assertEquals(type == 1 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline, req.scene);
            assertEquals("T", req.message.title);
            assertEquals("D", req.message.description);
            assertEquals("https://e.com/p", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
            // With the image empty, the thumbnail pixel at (8,8) must match the expected red and
            // blue values within 4.
            int thumb = BitmapFactory.decodeByteArray(req.message.thumbData, 0, req.message.thumbData.length).getPixel(8, 8);
            assertEquals(211, Color.red(thumb), 4);
            assertEquals(47, Color.blue(thumb), 4);
        }
        call(module, "dismiss", null);
    }

    @Test
    public void sendShareWithoutTypeShowsTheErrorAndSendsNothing() throws Exception {
        WeChatApp.install();
        call(module, "register", "{appId:'wxA'}");
        // Filling the placeholder with `x:0` leaves the options without a `type` key.
        call(module, "sendShare", String.format(SHARE, "x:0"));
        // Only the first six characters of the toast are compared, so any text after them may
        // vary; a shorter toast would make `substring` throw.
        assertEquals("发送分享错误", ShadowToast.getTextOfLatestToast().substring(0, 6));
        assertNull(WeChatApp.nextShare());
    }

    @Test
    public void sendShareWithoutWeChatSaysSoAndSendsNothing() throws Exception {
        // WeChat is not installed in this test, so the SDK finds no WeChat package and the toast
        // names the appid that was registered.
        call(module, "register", "{appId:'wxA'}");
        call(module, "sendShare", String.format(SHARE, "type:1"));
        assertEquals("你没有安装微信 appId = wxA", ShadowToast.getTextOfLatestToast());
        // `null` means no activity was started in WeChat's package.
        assertNull(WeChatApp.nextShare());
    }
}
