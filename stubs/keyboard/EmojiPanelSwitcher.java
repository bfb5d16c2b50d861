// Stand-in for the keyboard helper from the product maker's own library (no registry serves it),
// written from FastReplyView's calls: it swaps the space under the reply field between the soft
// keyboard and the emoji panel, holding the content view at a steady height while they swap.
package keyboard;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

public class EmojiPanelSwitcher {
    private final Activity activity;
    private final InputMethodManager inputManager;
    private View emojiPanel;
    private View contentView;
    private EditText editText;
    /**
     * The soft keyboard's last seen height, which the panel takes; 0 until a keyboard was seen.
     */
    private int keyboardHeight;
    private boolean contentLocked;
    private int savedContentHeight;
    private float savedContentWeight;

    private EmojiPanelSwitcher(Activity activity) {
        this.activity = activity;
        inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public static EmojiPanelSwitcher with(Activity activity) {
        return new EmojiPanelSwitcher(activity);
    }

    public EmojiPanelSwitcher setEmojiPanel(View emojiPanel) {
        this.emojiPanel = emojiPanel;
        return this;
    }

    /**
     * The view above the reply bar, whose height stays put while keyboard and panel swap.
     */
    public EmojiPanelSwitcher bindContentView(View contentView) {
        this.contentView = contentView;
        return this;
    }

    /**
     * Touching the field while the panel is open brings the keyboard back in the panel's place.
     */
    public EmojiPanelSwitcher bindEditText(EditText editText) {
        this.editText = editText;
        editText.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP && emojiPanel.isShown()) {
                lockContentHeight();
                hideEmojiPanel(true);
                unlockContentHeightDelayed();
            }
            return false;
        });
        return this;
    }

    /**
     * The button opens the panel in place of the keyboard, or the keyboard in place of the panel.
     */
    public EmojiPanelSwitcher bindEmojiButton(View emojiButton) {
        emojiButton.setOnClickListener(v -> {
            lockContentHeight();
            if (emojiPanel.isShown()) {
                hideEmojiPanel(true);
            } else {
                showEmojiPanel();
            }
            unlockContentHeightDelayed();
        });
        return this;
    }

    /**
     * The window resizes for the keyboard, and both keyboard and panel start hidden.
     */
    public EmojiPanelSwitcher build() {
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        hideSoftInput();
        return this;
    }

    /**
     * For the back key: closes an open emoji panel and says whether it did.
     */
    public boolean interceptBackPress() {
        if (emojiPanel.isShown()) {
            hideEmojiPanel(false);
            return true;
        }
        return false;
    }

    private void showEmojiPanel() {
        int height = getSoftInputHeight();
        if (height > 0) {
            keyboardHeight = height;
        }
        hideSoftInput();
        if (keyboardHeight > 0) {
            emojiPanel.getLayoutParams().height = keyboardHeight;
        }
        emojiPanel.setVisibility(View.VISIBLE);
    }

    private void hideEmojiPanel(boolean showSoftInput) {
        emojiPanel.setVisibility(View.GONE);
        if (showSoftInput) {
            editText.requestFocus();
            editText.post(() -> inputManager.showSoftInput(editText, 0));
        }
    }

    private void hideSoftInput() {
        inputManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * The part of the window that the keyboard covers. Anything under a fifth of the screen is
     * taken for a navigation bar, not a keyboard.
     */
    private int getSoftInputHeight() {
        View root = activity.getWindow().getDecorView().getRootView();
        Rect visible = new Rect();
        root.getWindowVisibleDisplayFrame(visible);
        int covered = root.getHeight() - visible.bottom;
        return covered > root.getHeight() / 5 ? covered : 0;
    }

    /**
     * Pins the content view at its current height, so the swap under it does not make it jump.
     */
    private void lockContentHeight() {
        if (contentLocked) {
            return;
        }
        contentLocked = true;
        ViewGroup.LayoutParams params = contentView.getLayoutParams();
        savedContentHeight = params.height;
        params.height = contentView.getHeight();
        if (params instanceof LinearLayout.LayoutParams) {
            savedContentWeight = ((LinearLayout.LayoutParams) params).weight;
            ((LinearLayout.LayoutParams) params).weight = 0f;
        }
        contentView.setLayoutParams(params);
    }

    /**
     * Gives the content view its own size back once the keyboard or panel has settled.
     */
    private void unlockContentHeightDelayed() {
        editText.postDelayed(() -> {
            ViewGroup.LayoutParams params = contentView.getLayoutParams();
            params.height = savedContentHeight;
            if (params instanceof LinearLayout.LayoutParams) {
                ((LinearLayout.LayoutParams) params).weight = savedContentWeight;
            }
            contentView.setLayoutParams(params);
            contentLocked = false;
        }, 200L);
    }
}
