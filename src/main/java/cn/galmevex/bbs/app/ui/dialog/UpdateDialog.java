/*
 * Shows a dialog that cannot be dismissed by back or an outside tap, holding the new version's
 * name and notes from a Setting. Accept closes it and opens the download address in whatever app
 * handles viewing it; cancel only closes it. setSetting must be called before the dialog is first
 * shown, because onCreate reads its fields.
 */
package cn.galmevex.bbs.app.ui.dialog;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.galmevex.bbs.app.R;
import cn.galmevex.bbs.common.dialog.BaseDialog;
import cn.galmevex.bbs.net.model.Setting;

import java.util.Locale;

public class UpdateDialog extends BaseDialog {
    private Setting setting;

    public UpdateDialog(Context context) {
        super(context);
    }

    private void onCancelClicked(View view) {
        dismiss();
    }

    private void onAcceptClicked(View view) {
        dismiss();
        // With no setting or no download address, accepting only closes the dialog.
        if (setting == null || setting.appDownloadUrl == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(setting.appDownloadUrl));
        try {
            getContext().startActivity(intent);
        } catch(ActivityNotFoundException e) {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("http://app.example/download"));
            getContext().startActivity(intent);
        }
    }

    public UpdateDialog setSetting(Setting setting) {
        this.setting = setting;
        return this;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_update;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TextView content = findViewById(R.id.content);
        TextView cancel = findViewById(R.id.button_cancel);
        TextView accept = findViewById(R.id.button_accept);

        // Only the two buttons close the dialog, so the user has to choose explicitly.
        setCancelable(false);

        content.setText(String.format(Locale.CHINA, "%s:\n%s",
                setting.appVersionName, setting.appUpdateInfo));
        accept.setOnClickListener(this::onAcceptClicked);
        cancel.setOnClickListener(this::onCancelClicked);
    }
}
