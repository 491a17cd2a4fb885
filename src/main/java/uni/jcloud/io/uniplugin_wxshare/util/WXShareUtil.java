/*
 * Sends a webpage share to WeChat through the Open SDK. If the WeChat app is installed, it wraps
 * the URL, title and description in a media message and downloads the image URL on the calling
 * thread to make a thumbnail, falling back to a bundled drawable. It then submits the request to
 * chat or timeline. If WeChat is missing, it shows a toast and returns false. A separate helper
 * unwraps a nullable Boolean.
 */
package uni.jcloud.io.uniplugin_wxshare.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.UUID;

import uni.jcloud.io.uniplugin_wxshare.R;

public class WXShareUtil {
    public static boolean shareWeb(IWXAPI api, Context context, String id, String webUrl, String title, String content, String img, int type) {
        if (api.isWXAppInstalled()) {
            WXWebpageObject webpageObject = new WXWebpageObject();
            webpageObject.webpageUrl = webUrl;
            WXMediaMessage msg = new WXMediaMessage(webpageObject);
            msg.title = title;
            msg.description = content;

            //图片
            try {
                // A malformed img string makes the URL constructor throw MalformedURLException,
                // which is an IOException, so it also falls back to the default thumbnail.
                URL url = new URL(img);
                InputStream in = url.openStream();

                Bitmap img_bm_big = BitmapFactory.decodeStream(in);
                in.close();

                if (img_bm_big == null) {
                    // content could not be decoded as an image: use the bundled default
                    msg.setThumbImage(BitmapFactory.decodeResource(context.getResources(), R.drawable.default_img));
                } else {
                    // Scaling ignores aspect ratio, so every decoded image becomes exactly 120 by
                    // 150 pixels.
                    Bitmap thumbBmp = Bitmap.createScaledBitmap(img_bm_big, 120, 150,
                            true);

                    msg.setThumbImage(thumbBmp);
                }

            } catch (IOException e) {
                msg.setThumbImage(BitmapFactory.decodeResource(context.getResources(), R.drawable.default_img));

            }

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // A random UUID's 36 characters minus its four hyphens gives a 32-character hex
            // transaction id.
            req.transaction = UUID.randomUUID().toString().replaceAll("-", "");
            req.message = msg;

            // Any type other than 1 or 2 leaves scene at the request's default value.
            if (type == 1) {
                req.scene = SendMessageToWX.Req.WXSceneSession;
            } else if (type == 2) {
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
            }

            return api.sendReq(req);
        } else {
            Toast.makeText(context, "未安装微信，分享失败", Toast.LENGTH_LONG).show();
            return false;
        }
    }

    /**
     * A null argument maps to false, so an unset option can be passed directly.
     */
    public static boolean isDebug(Boolean debug) {
        boolean isDebug = false;
        if(debug != null){
            isDebug = debug;
        }
        return isDebug;
    }
}
