package cn.galmevex.bbs.app.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.galmevex.bbs.app.R;
import cn.galmevex.bbs.common.dialog.BaseDialog;

public class MessageDialog extends BaseDialog {

    private String message, positiveText, negativeText;
    private View.OnClickListener positiveListener;

    public MessageDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        setCancelable(true);
        TextView textView = findViewById(R.id.message);
        TextView cancel = findViewById(R.id.button_cancel);
        TextView accept = findViewById(R.id.button_accept);

        if (message != null) {
            textView.setText(message);
        }
        if (positiveText != null) {
            accept.setText(positiveText);
        }
        if (negativeText != null) {
            cancel.setText(negativeText);
        }

        cancel.setOnClickListener(v -> onNegativeClick(v));
        accept.setOnClickListener(v -> onPositiveClick(v));
    }

    private void onNegativeClick(View view) {
        dismiss();
    }

    private void onPositiveClick(View view) {
        if (positiveListener != null) {
            // The listener receives the tapped button view and runs before the dialog is
            // dismissed.
            positiveListener.onClick(view);
        }
        dismiss();
    }

    public MessageDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    public MessageDialog setPositiveButton(String text, View.OnClickListener listener) {
        positiveText = text;
        // A null listener still allows a custom label; accept then just dismisses.
        positiveListener = listener;
        return this;
    }

    public MessageDialog setNegativeText(String negativeText) {
        this.negativeText = negativeText;
        return this;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_message;
    }
}
