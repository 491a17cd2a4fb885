/*
 * Checks that each of the app's two WeChat callback pages is exported, finishes after WeChat's
 * reply starts it, and logs the reply type and error code the SDK read from the intent.
 */
package jm.renmai.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayResp;

import io.dcloud.share.mm.AbsWXCallbackActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import wechat.WeChatApp;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    private static String answer(BaseResp resp, Class<? extends Activity> page) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // WeChat starts the page from another package, which requires the page to be exported in
        // the manifest.
        assertTrue(app.getPackageManager().getActivityInfo(new ComponentName(app, page), 0).exported);
        assertTrue(WeChatApp.answer(resp, page.getName()).isFinishing());
        // The result is the first message logged under the callback tag, which is what the page
        // logged in `onResp`.
        return ShadowLog.getLogsForTag(AbsWXCallbackActivity.TAG).get(0).msg;
    }

    @Test
    public void entryPageReadsTheShareReply() throws Exception {
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        // The expected message shows both the reply's type and the user-cancel code set above
        // survived the trip through the intent bundle.
        assertEquals("WXEntryActivity read reply type 2, errCode -2", answer(resp, WXEntryActivity.class));
    }

    @Test
    public void payPageReadsThePayReply() throws Exception {
        PayResp resp = new PayResp();
        resp.errCode = BaseResp.ErrCode.ERR_COMM;
        assertEquals("WXPayEntryActivity read reply type 5, errCode -1", answer(resp, WXPayEntryActivity.class));
    }
}
