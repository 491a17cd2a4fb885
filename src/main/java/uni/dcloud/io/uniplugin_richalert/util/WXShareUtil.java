/*
 * Builds a WeChat web-page share request and passes it to the supplied IWXAPI, which must be
 * non-null. It first checks that WeChat is installed. It then fills a WXMediaMessage with the URL,
 * title, description and a thumbnail decoded from the bundled drawable resource. It picks the
 * scene from type and returns what sendReq reports.
 */
package uni.dcloud.io.uniplugin_richalert.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.util.UUID;

import uni.dcloud.io.uniplugin_richalert.R;

public class WXShareUtil {

    /**
     分享网页
     */
    public static boolean shareWeb(IWXAPI api, Context context, String appId, String webpageUrl, String title, String description, Bitmap bitmap, int type) {
        // When WeChat is absent, the method toasts and returns false without sending.
        if (!api.isWXAppInstalled()) {
            Toast.makeText(context, "你没有安装微信 appId = "+appId, Toast.LENGTH_LONG).show();
            return false;
        }
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = webpageUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = description;
        Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.test);
        msg.setThumbImage(bmp);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // A random UUID with its four hyphens removed gives a 32-character transaction id for this
        // request.
        req.transaction = UUID.randomUUID().toString().replaceAll("-", "");
        req.message = msg;
        // type 1 shares to a chat and 2 to Moments; any other value leaves scene at the Req's
        // default.
        if (type == 1){
            req.scene = SendMessageToWX.Req.WXSceneSession;
        }else if (type == 2){
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        }
        return api.sendReq(req);
    }



}
