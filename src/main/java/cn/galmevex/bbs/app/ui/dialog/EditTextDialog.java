package cn.galmevex.bbs.app.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.galmevex.bbs.app.R;
import cn.galmevex.bbs.common.dialog.BaseDialog;
import cn.galmevex.bbs.common.dialog.Callback;

public class EditTextDialog extends BaseDialog {

    private String title;
    private OnTextAcceptListener textListener;
    private InputValidator validator;
    private Callback cancelCallback;

    public interface OnTextAcceptListener {
        void onGetText(String content);
    }

    public interface InputValidator {
        boolean isInputAccepted(String text);
    }

    public EditTextDialog(Context context) {
        super(context);
    }

    private void onAcceptClick(EditText edit, View view) {
        // With no validator, any input is accepted, including empty text.
        if (validator == null || validator.isInputAccepted(edit.getText().toString())) {
            if (textListener != null) {
                textListener.onGetText(edit.getText().toString());
            }
            dismiss();
        } else {
            // Rejected input keeps the dialog open and runs the callback stored by
            // setOnCancelListener; the cancel button only dismisses and never runs this callback.
            if (cancelCallback != null) {
                cancelCallback.onCallback();
            }
        }
    }

    private void onCancelClick(View view) {
        dismiss();
    }

    public EditTextDialog setOnTextAcceptListener(OnTextAcceptListener listener) {
        this.textListener = listener;
        return this;
    }

    public EditTextDialog setValidator(InputValidator validator) {
        this.validator = validator;
        return this;
    }

    public EditTextDialog setOnCancelListener(Callback listener) {
        this.cancelCallback = listener;
        return this;
    }

    public EditTextDialog setDialogTitle(String title) {
        this.title = title;
        return this;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_edit_text;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(true);

        TextView textView = findViewById(R.id.title);
        EditText edit = findViewById(R.id.edit);
        // The title is read only here, so calling setDialogTitle after creation does not change
        // it.
        textView.setText(title);

        TextView btnCancel = findViewById(R.id.button_cancel);
        TextView btnAccept = findViewById(R.id.button_accept);
        btnCancel.setOnClickListener(v -> onCancelClick(v));
        btnAccept.setOnClickListener(v -> onAcceptClick(edit, v));
    }
}
