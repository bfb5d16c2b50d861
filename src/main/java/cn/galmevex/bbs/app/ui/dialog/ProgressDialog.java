package cn.galmevex.bbs.app.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import cn.galmevex.bbs.app.R;
import cn.galmevex.bbs.common.dialog.BaseDialog;

public class ProgressDialog extends BaseDialog {

    private String message;
    private TextView infoView;

    public ProgressDialog(Context context) {
        super(context);
    }

    /**
     * A String argument selects this overload, which only stores the text and leaves infoView
     * alone, so the text shows only if it is set before onCreate.
     */
    public ProgressDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    @Override
    public void setMessage(CharSequence message) {
        // Stores the text for onCreate and, once the view exists, updates it right away.
        this.message = message.toString();
        if (infoView != null) {
            infoView.setText(message);
        }
    }

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        setCancelable(true);
        infoView = findViewById(R.id.info);
        if (message != null && infoView != null) {
            infoView.setText(message);
        }
    }


    @Override
    protected int getLayoutId() {
        return R.layout.dialog_progress;
    }

}
