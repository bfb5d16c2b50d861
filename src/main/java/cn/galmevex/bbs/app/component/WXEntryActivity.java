/*
 * Entry point that the WeChat SDK calls back into. onCreate passes the launching intent to the
 * SDK, which dispatches to onReq or onResp, and then the activity finishes without showing UI of
 * its own. onResp turns the result code into a toast and logs successful shares to analytics.
 */
package cn.galmevex.bbs.app.component;

import android.os.Bundle;

import cn.galmevex.bbs.app.R;
import cn.galmevex.bbs.app.base.BaseActivity;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
    // handleIntent routes the intent to this handler's onReq or onResp.
    api.handleIntent(getIntent(), this);
    finish();
  }

  @Override public void onReq(BaseReq req) {
  }

  @Override public void onResp(BaseResp resp) {
    int result;
    // Success logs an analytics event; cancel and auth-denied have their own texts, and any other
    // code falls back to the unknown text.
    switch (resp.errCode) {
      case BaseResp.ErrCode.ERR_OK:
        result = R.string.errcode_success;
        MobclickAgent.onEvent(getApplicationContext(), "share_success");
        break;
      case BaseResp.ErrCode.ERR_USER_CANCEL:
        result = R.string.errcode_cancel;
        break;
      case BaseResp.ErrCode.ERR_AUTH_DENIED:
        result = R.string.errcode_deny;
        break;
      default:
        result = R.string.errcode_unknown;
        break;
    }
    // Resolved to text first because showToast takes a String and skips empty ones.
    showToast(getResources().getString(result));
  }
}
