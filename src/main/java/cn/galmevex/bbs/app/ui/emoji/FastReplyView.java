/*
 * Provides a reply bar with a text field, a send button, a plus button and an emoji panel, and
 * tints the send button by whether the field holds non-blank text. The attribute constructor
 * inflates the layout and gives the reply field to the emoji keyboard for its pages to append
 * codes into. The host must call setContentView before isKeyboardShowing, because it builds the
 * panel switcher that method uses. The enabled send color is read from primaryColor, which stays 0
 * until setPrimaryColor sets it.
 */
package cn.galmevex.bbs.app.ui.emoji;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import keyboard.EmojiPanelSwitcher;

import cn.galmevex.bbs.app.R;

public class FastReplyView extends LinearLayout {
    private Button sendButton;
    private EditText replyEditText;
    private ImageView plusButton;
    private EmojiKeyboard emojiKeyboard;
    private EmojiPanelSwitcher keyboardHelper;

    private int primaryColor;
    private int sendTextColor;
    private int sendDisabledColor;
    private int sendDisabledTextColor;

    public FastReplyView(Context context) {
        super(context);
    }

    public FastReplyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.richtext_fast_reply_layout, this);

        sendButton = findViewById(R.id.btn_send);
        replyEditText = findViewById(R.id.et_reply);
        replyEditText.addTextChangedListener(new ReplyTextWatcher());
        plusButton = findViewById(R.id.reply_plus);
        emojiKeyboard = findViewById(R.id.emoji_layout);
        emojiKeyboard.setInputText(replyEditText);

        // These colors are resolved once here. Only the enabled background color arrives later,
        // from setPrimaryColor.
        sendTextColor = ContextCompat.getColor(getContext(), R.color.richtext_fast_reply_button_text);
        sendDisabledColor = ContextCompat.getColor(getContext(), R.color.richtext_fast_reply_button_disable);
        sendDisabledTextColor = ContextCompat.getColor(getContext(), R.color.richtext_fast_reply_button_text_disable);
    }

    /**
     * Whitespace-only text never reaches the listener. Text that passes the check is sent
     * untrimmed, with its surrounding spaces.
     */
    private void onSendClick(OnSendListener onSendListener, View v) {
        if(!hasInput()){
            return;
        }
        onSendListener.onSend(replyEditText.getText().toString());
    }

    private class ReplyTextWatcher implements TextWatcher{

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs after every edit, including clearText and emoji appends. The button is only
            // recolored, never disabled; the blank check in onSendClick is what blocks sending.
            setSendButtonEnable(hasInput());
        }
    }

    private boolean hasInput() {
        return !replyEditText.getText().toString().trim().isEmpty();
    }

    private void setSendButtonEnable(boolean enable){
        // The button's background must be a GradientDrawable, or this cast throws.
        GradientDrawable sendBackground = (GradientDrawable) sendButton.getBackground();
        if(enable){
            sendBackground.setColor(primaryColor);
            sendButton.setTextColor(sendTextColor);
        }else {
            sendBackground.setColor(sendDisabledColor);
            sendButton.setTextColor(sendDisabledTextColor);
        }
    }

    public void clearText(){
        replyEditText.setText("");
    }

    public boolean isKeyboardShowing() {
        // Reads the switcher built by setContentView, so calling this before setContentView leaves
        // keyboardHelper null and throws.
        return keyboardHelper.interceptBackPress();
    }

    public void setContentView(View contentView) {
        // The context must be an Activity for this cast. The builder receives the emoji panel, the
        // given content view, the reply field and the emoji button.
        keyboardHelper = EmojiPanelSwitcher.with((Activity) getContext())
                .setEmojiPanel(emojiKeyboard)
                .bindContentView(contentView)
                .bindEditText(replyEditText)
                .bindEmojiButton(findViewById(R.id.reply_emoji))
        .build();
    }

    public void setMoreClickListener(OnClickListener listener) {
        plusButton.setOnClickListener(listener);
    }

    public void setOnSendListener(final OnSendListener onSendListener) {
        // Each call replaces the previous click listener. The listener gets the text only after
        // the blank check in onSendClick.
        sendButton.setOnClickListener(v -> onSendClick(onSendListener, v));
    }

    public interface OnSendListener {
        void onSend(String content);
    }

    public void setPrimaryColor(int color) {
        // Also colors the emoji tab indicator. The stored color shows on the send button only at
        // the next text change, because nothing recolors the button here.
        emojiKeyboard.setPrimaryColor(color);
        primaryColor = color;
    }
}
