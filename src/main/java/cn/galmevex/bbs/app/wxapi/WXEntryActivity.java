/*
 * Handles the WeChat SDK's reply after a share and tells the user the result. onCreate passes the
 * launching intent to the SDK with this activity as handler and then finishes. onResp maps the
 * reply's error code to a message string and shows it, logging an analytics event only on success.
 */
package cn.galmevex.bbs.app.wxapi;

import android.os.Bundle;

import cn.galmevex.bbs.app.R;
import cn.galmevex.bbs.app.base.BaseActivity;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler{
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        api.handleIntent(getIntent(), this);
        // Finishing right after dispatch means this activity never stays on screen.
        finish();
    }
    /**
     * Requests coming from WeChat are ignored; only share replies are handled.
     */
    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        final int res;
        switch (resp.errCode) {
        case BaseResp.ErrCode.ERR_OK:
            res = R.string.share_success;
            MobclickAgent.onEvent(getApplicationContext(), "share_success");
            break;
        case BaseResp.ErrCode.ERR_USER_CANCEL:
            res = R.string.share_cancelled;
            break;
        case BaseResp.ErrCode.ERR_AUTH_DENIED:
            res = R.string.share_denied;
            break;
        // Unsupported requests share the default branch, so any code not listed above shows the
        // unknown message.
        case BaseResp.ErrCode.ERR_UNSUPPORT:
        default:
            res = R.string.share_unknown;
            break;
        }
        
        showMessage(getResources().getString(res));
    }
    
}
