package cn.galmevex.bbs.app.ui.dialog;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.galmevex.bbs.app.R;
import cn.galmevex.bbs.app.util.WeChatShare;
import cn.galmevex.bbs.common.dialog.BaseDialog;
import cn.galmevex.bbs.common.dialog.Callback;

import com.umeng.analytics.MobclickAgent;

import java.util.Locale;

public class ShareDialog extends BaseDialog {

    private String url, title, description;
    private Bitmap thumbnail;
    private Callback copyListener;

    public ShareDialog(Context context) {
        super(context);
    }

    private void onShareToWx(WeChatShare weChatShare, View view) {
        // Logs an analytics event before sharing to the chat session.
        MobclickAgent.onEvent(activity, "share_to_wx");
        weChatShare.setWebpage(url, title, description, thumbnail)
                .shareToSession();
        dismiss();
    }

    private void onShareToCircle(WeChatShare weChatShare, View view) {
        MobclickAgent.onEvent(activity, "share_to_circle");
        // Same page data as the chat share, but posted to the timeline under its own analytics
        // event.
        weChatShare.setWebpage(url, title, description, thumbnail)
                .shareToTimeline();
        dismiss();
    }

    private void onCopyLinkClick(View view) {
        ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The string resource is a format that takes the title and then the url, filled in with
        // the Chinese locale.
        String copyText = String.format(Locale.CHINA, activity.getString(R.string.share_copy_url_content), title, url);
        // The title doubles as the clip's label.
        cmb.setPrimaryClip(ClipData.newPlainText(title, copyText));
        dismiss();
        // The copy callback runs after the dialog has been dismissed.
        if (copyListener != null) {
            copyListener.onCallback();
        }
    }

    private void onCancelClick(View view) {
        dismiss();
    }


    public ShareDialog setThumbnail(Bitmap thumbnail) {
        this.thumbnail = thumbnail;
        return this;
    }

    public ShareDialog setOnCopyListener(Callback listener) {
        copyListener = listener;
        return this;
    }

    public ShareDialog setUrl(String url) {
        this.url = url;
        return this;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_share;
    }

    public ShareDialog setShareTitle(String title) {
        this.title = title;
        return this;
    }

    public ShareDialog setDescription(String description) {
        this.description = description;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(true);
        View shareWx = findViewById(R.id.share_wx);
        View shareWxCircle = findViewById(R.id.share_wx_circle);
        View copyLink = findViewById(R.id.share_copy_link);
        TextView btnCancel = findViewById(R.id.btn_cancel);
        // One share helper is created per onCreate and reused by both share buttons.
        WeChatShare weChatShare = new WeChatShare();
        shareWx.setOnClickListener(v -> onShareToWx(weChatShare, v));
        shareWxCircle.setOnClickListener(v -> onShareToCircle(weChatShare, v));
        copyLink.setOnClickListener(v -> onCopyLinkClick(v));
        btnCancel.setOnClickListener(v -> onCancelClick(v));
    }

}
