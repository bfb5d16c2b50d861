/*
 * Shares a web page to WeChat through its open SDK, either to a chat or to the timeline.
 * setWebpage fills the message and returns this, so a share call can follow it. Each share wraps
 * that message in a request, and a rejected send is logged as a share_failed analytics event with
 * the scene and title.
 */
package cn.galmevex.bbs.app.util;

import android.graphics.Bitmap;

import cn.galmevex.bbs.app.base.App;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class WeChatShare {
    /**
     * One API object, registered once in the static block, is shared by all instances.
     */
    static IWXAPI api = WXAPIFactory.createWXAPI(App.getInstance(),
            "YOUR_WECHAT_APP_ID", true);

    static {
        api.registerApp("YOUR_WECHAT_APP_ID");
    }

    WXMediaMessage message;

    private final int sceneSession = 1;
    private final int sceneTimeline = 2;

    private void sendToScene(int scene) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds labels the request.
        req.transaction = "" + System.currentTimeMillis();
        // Only the two local scene codes are mapped; any other value leaves req.scene at its
        // default.
        if (scene == sceneSession) {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        }
        if (scene == sceneTimeline) {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        }
        req.message = message;
        if (!api.sendReq(req)) {
            Map<String, String> params = new HashMap<>();
            params.put("scene", "" + req.scene);
            params.put("title", req.message.title);
            MobclickAgent.onEvent(App.getInstance(), "share_failed", params);
        }
    }

    public WeChatShare setWebpage(String url, String title, String description, Bitmap bitmap) {
        WXWebpageObject webpage = new WXWebpageObject();

        message = new WXMediaMessage();
        webpage.webpageUrl = url;
        message.title = title;
        message.description = description;
        message.mediaObject = webpage;
        message.setThumbImage(bitmap);
        return this;
    }

    public void shareToSession() {
        sendToScene(sceneSession);
    }

    public void shareToTimeline() {
        sendToScene(sceneTimeline);
    }
}
