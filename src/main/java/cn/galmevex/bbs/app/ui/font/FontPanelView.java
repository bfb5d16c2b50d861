/*
 * Hosts the reply editor's horizontal toolbar: it inflates the button row into itself and routes
 * taps. The photo, attachment, emoji and at buttons share one click listener, which forwards by
 * view id to an OnFontPanelItemClickListener supplied from outside. The formatting buttons call
 * FontFormatter on the EditText and activity given to bindEditor. Both bindEditor and
 * setOnFontPanelItemClickListener must be called before the matching buttons are tapped, because
 * the handlers use those fields without null checks.
 */
package cn.galmevex.bbs.app.ui.font;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.HorizontalScrollView;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import cn.galmevex.bbs.app.R;
import cn.galmevex.bbs.app.base.BaseActivity;
import cn.galmevex.bbs.common.util.ViewUtils;

public class FontPanelView extends HorizontalScrollView {

    private BaseActivity activity;
    private EditText editText;
    private View photoButton;
    private OnFontPanelItemClickListener listener;

    /**
     * Field initializers run after the superclass constructor but before initView, so this
     * listener already exists when initView attaches it.
     */
    private OnClickListener toolClickListener = v -> onToolClick(v);

    public FontPanelView(Context context) {
        super(context);
        initView(context);
    }

    public FontPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public FontPanelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * All three constructors funnel here. The 4dp elevation is converted to pixels, and the scroll
     * bar is hidden while the row still scrolls horizontally.
     */
    private void initView(Context context) {
        inflate(context, R.layout.view_font_tool_panel, this);
        setBackgroundColor(ContextCompat.getColor(context, R.color.md_blue_grey_50));
        ViewCompat.setElevation(this, ViewUtils.dpToPx(context, 4));
        setHorizontalScrollBarEnabled(false);

        // photoButton is kept in a field because setAllowAttachment toggles it later; the other
        // buttons are only wired here.
        photoButton = findViewById(R.id.reply_photo);
        View attachmentButton = findViewById(R.id.reply_attachment);
        View emojiButton = findViewById(R.id.reply_emoji);
        View atButton = findViewById(R.id.reply_at);
        View boldButton = findViewById(R.id.reply_bold);
        View italicButton = findViewById(R.id.reply_italic);
        View underlineButton = findViewById(R.id.reply_underline);
        View colorButton = findViewById(R.id.reply_color);
        View linkButton = findViewById(R.id.reply_link);
        View codeButton = findViewById(R.id.reply_code);
        View mdButton = findViewById(R.id.reply_md);
        photoButton.setOnClickListener(toolClickListener);
        attachmentButton.setOnClickListener(toolClickListener);
        emojiButton.setOnClickListener(toolClickListener);
        atButton.setOnClickListener(toolClickListener);
        boldButton.setOnClickListener(v -> onBoldClick(v));
        italicButton.setOnClickListener(v -> onItalicClick(v));
        underlineButton.setOnClickListener(v -> onUnderlineClick(v));
        colorButton.setOnClickListener(v -> onColorClick(v));
        linkButton.setOnClickListener(v -> onUrlClick(v));
        codeButton.setOnClickListener(v -> onCodeClick(v));
        mdButton.setOnClickListener(v -> onMdClick(v));

        // hide
        ViewUtils.setVisibility(attachmentButton, GONE);
        ViewUtils.setVisibility(emojiButton, GONE);
        ViewUtils.setVisibility(atButton, GONE);
    }

    /**
     * Dispatches the shared tool listener by view id. Ids not listed fall through with no action.
     */
    private void onToolClick(View v) {
        switch (v.getId()) {
            case R.id.reply_photo:
                listener.onPhotoClick();
                break;
            case R.id.reply_attachment:
                listener.onAttachmentClick();
                break;
            case R.id.reply_emoji:
                listener.onEmojiClick();
                break;
            case R.id.reply_at:
                listener.onAtClick();
                break;
        }
    }

    private void onBoldClick(View v) {
        FontFormatter.toggleBold(editText);
    }

    private void onItalicClick(View v) {
        FontFormatter.toggleItalic(editText);
    }

    private void onUnderlineClick(View v) {
        FontFormatter.toggleUnderline(editText);
    }

    private void onColorClick(View v) {
        FontFormatter.toggleColor(activity, editText);
    }

    private void onUrlClick(View v) {
        FontFormatter.toggleUrl(activity, editText);
    }

    private void onCodeClick(View v) {
        FontFormatter.toggleCode(activity, editText);
    }

    private void onMdClick(View v) {
        FontFormatter.toggleMarkdown(editText);
    }

    /**
     * Stores the editor and the activity that hosts the dialogs. The formatting handlers read
     * these fields on every tap, so rebinding redirects later taps.
     */
    public void bindEditor(BaseActivity activity, EditText editText) {
        this.activity = activity;
        this.editText = editText;
    }

    /**
     * Only the photo button is toggled; the buttons that initView hid stay hidden.
     */
    public void setAllowAttachment(boolean allow) {
        ViewUtils.setVisibility(photoButton, allow ? VISIBLE : GONE);
    }

    public interface OnFontPanelItemClickListener {
        void onPhotoClick();

        void onAttachmentClick();

        void onEmojiClick();

        void onAtClick();
    }

    public void setOnFontPanelItemClickListener(OnFontPanelItemClickListener listener) {
        this.listener = listener;
    }
}
