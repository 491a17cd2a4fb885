/*
 * Tests the module registered as `uniplugin_wxshare`, whose methods answer their callback with a
 * JSON object holding `code` 200 or 500. `register` must broadcast the appid, and when it fails it
 * must put the stack trace in `msg`. `sendShare` must download the image from a URL and scale it
 * into the thumbnail. When the URL cannot be read or decoded, it must fall back to a default
 * image. A fresh page and module are loaded and WeChat is installed before each test.
 */
package uni.jcloud.io.uniplugin_wxshare;

import static jm.renmai.UniHostExample.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.alibaba.fastjson.JSONObject;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import io.dcloud.feature.uniapp.common.UniDestroyableModule;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import jm.renmai.UniHostExample;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import wechat.WeChatApp;

@RunWith(RobolectricTestRunner.class)
public class WXShareModuleTest {
    private UniDestroyableModule module;

    @Before
    public void loadModule() throws Exception {
        module = UniHostExample.load(Robolectric.buildActivity(Activity.class).setup().get(), "uniplugin_wxshare");
        WeChatApp.install();
    }

    private JSONObject call1(String method, String options) throws Exception {
        // Returns the first callback result. `get(0)` throws if the method made no callback before
        // returning, and the cast assumes the result is a `JSONObject`.
        return (JSONObject) call(module, method, options).get(0);
    }

    private Bitmap sharedThumbnail(String image) throws Exception {
        // A type-1 share with the given image URL must answer 200. The share WeChat received is
        // then taken and its thumbnail bytes decoded.
        assertEquals(200, (int) call1("sendShare", "{appId:'wxB',webUrl:'https://e.com',title:'T',content:'D',type:1,image:'" + image + "'}").getInteger("code"));
        byte[] thumb = WeChatApp.nextShare().message.thumbData;
        return BitmapFactory.decodeByteArray(thumb, 0, thumb.length);
    }

    @Test
    public void registerAnswers200Or500WithTheStackTrace() throws Exception {
        assertEquals(200, (int) call1("register", "{appId:'wxB'}").getInteger("code"));
        assertEquals("wxB", WeChatApp.registeredAppId());
        // With a `debug` field of `'x'`, `register` is expected to fail.
        JSONObject failed = call1("register", "{appId:'wxB',debug:'x'}");
        assertEquals(500, (int) failed.getInteger("code"));
        // `msg` must hold the stack trace text, shown by a frame line from
        // `WXShareModule.register`.
        assertTrue(failed.getString("msg").contains("\tat uni.jcloud.io.uniplugin_wxshare.WXShareModule.register"));
        call(module, "dismiss", null);
    }

    @Test
    public void sendShareScalesTheDownloadedImage() throws Exception {
        // A 300×200 solid-colour PNG is written to a temporary file and passed to the module as a
        // `file:` URI.
        File image = File.createTempFile("thumb", ".png");
        Bitmap green = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        green.eraseColor(Color.rgb(40, 160, 60));
        try (FileOutputStream out = new FileOutputStream(image)) {
            green.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Bitmap thumb = sharedThumbnail(image.toURI().toString());
        // The 300×200 source comes back 120 wide and 150 high, so its 3:2 proportion is not kept.
        // The green channel at (8,8) must still be within 4 of the source's 160.
        assertEquals(120, thumb.getWidth());
        assertEquals(150, thumb.getHeight());
        assertEquals(160, Color.green(thumb.getPixel(8, 8)), 4);
    }

    @Test
    public void sendShareFallsBackToTheDefaultImage() throws Exception {
        File text = File.createTempFile("thumb", ".txt");
        Files.writeString(text.toPath(), "not an image");
        // Three inputs that cannot give an image: a real file holding text, a `file:` URI to a
        // file that does not exist, and a string that is not a URL. Each must still send a share
        // whose thumbnail has the default image's red and blue values at (8,8).
        for (String image : new String[] {text.toURI().toString(), text.toURI() + ".gone", "no url"}) {
            int thumb = sharedThumbnail(image).getPixel(8, 8);
            assertEquals(25, Color.red(thumb), 4);
            assertEquals(210, Color.blue(thumb), 4);
        }
    }

    @Test
    public void sendShareWithoutTypeAnswers500() throws Exception {
        // Options without `type` must answer 500 rather than throw.
        assertEquals(500, (int) call1("sendShare", "{appId:'wxB',image:''}").getInteger("code"));
    }
}
