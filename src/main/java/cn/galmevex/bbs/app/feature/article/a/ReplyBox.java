/*
 * Manages the reply field under the thread: the quoted post, per-post drafts, keyboard hiding, and
 * scrolling the quoted row into view. setQuote records the quoted post and its list position, and
 * getContent appends a quote block built from that post. restoreDraft reads the current quote to
 * choose the key for the old text, so it has to run before setQuote changes the quote. Clicking
 * the field schedules a delayed scroll to the quoted row. reset drops the quote, the text, the
 * hint and every draft.
 */
package cn.galmevex.bbs.app.feature.article.a;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.galmevex.bbs.app.R;
import cn.galmevex.bbs.app.feature.article.ArticleActivity;
import cn.galmevex.bbs.app.feature.article.ArticleAdapter;
import cn.galmevex.bbs.app.ui.richtext.RichTextParser;
import cn.galmevex.bbs.net.model.Article;

import java.util.HashMap;
import java.util.Map;

public class ReplyBox {
    private EditText editText;
    private ArticleActivity activity;
    private Article quotedArticle;
    private int quotedIndex = -1;

    private Map<Long, String> drafts = new HashMap<>();

    public ReplyBox(ArticleActivity activity) {
        this.activity = activity;
        this.editText = activity.findViewById(R.id.et_reply);
    }

    /**
     * Key for the text typed so far: the quoted post's id if there is one, else the subject's id
     * when row 0 is the subject, else -1.
     */
    private long articleKey(ArticleAdapter adapter) {
        Article subject = adapter.getArticle(0);
        long key = subject == null || !subject.isSubject ? -1 : subject.id;

        return quotedArticle != null ? quotedArticle.id : key;
    }

    private void onEditorClick(RecyclerView recyclerView, View v) {
        scheduleScroll(recyclerView);
    }

    private void scheduleScroll(RecyclerView recyclerView) {
        // Scroll after a short delay
        editText.postDelayed(() -> scrollToQuoted(recyclerView), 200);
    }

    /**
     * Nothing scrolls when there is no quote or the layout manager is not linear. A visible quoted
     * row scrolls only when it is the last visible row and not also the first. With rows 3 to 7
     * visible, quoted 7 scrolls and quoted 5 does not; quoted 9 is off screen and scrolls.
     */
    private boolean needsScroll(RecyclerView recyclerView) {
        if (!hasQuote()) {
            return false;
        }

        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

        if (!(layoutManager instanceof LinearLayoutManager)) {
            return false;
        }

        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;

        int firstPosition = linearLayoutManager.findFirstVisibleItemPosition();
        int lastPosition = linearLayoutManager.findLastVisibleItemPosition();

        // The target position is already at the presented position in this case.
        if (firstPosition <= quotedIndex && lastPosition >= quotedIndex) {
            if (firstPosition < quotedIndex && lastPosition == quotedIndex) {
                return true;
            } else {
                return false;
            }
        }

        return true;
    }

    private void scrollToQuoted(RecyclerView recyclerView) {
        if (needsScroll(recyclerView)) {
            recyclerView.smoothScrollToPosition(quotedIndex);
        }
    }

    private boolean hasQuote() {
        return quotedIndex != -1;
    }

    public EditText getEditText() {
        return editText;
    }

    /**
     * Makes the same choice as articleKey, but returns a string and uses the caller's fallback in
     * place of the subject id.
     */
    public String draftKey(long fallbackKey) {
        if (quotedArticle == null) {
            return String.valueOf(fallbackKey);
        } else {
            return String.valueOf(quotedArticle.id);
        }
    }

    public void bindClick(RecyclerView recyclerView) {
        editText.setOnClickListener(v -> onEditorClick(recyclerView, v));
    }

    /**
     * Saves non-empty text under the old key, then loads the draft stored under the id of the post
     * at position. Empty text is never saved, so an earlier draft under the old key is kept. With
     * no stored draft the field is cleared.
     */
    public void restoreDraft(ArticleAdapter adapter, int position) {
        long key = articleKey(adapter);
        long quotedKey = adapter.getArticle(position).id;

        if (!editText.getText().toString().isEmpty()) {
            drafts.put(key, editText.getText().toString());
        }

        if (drafts.containsKey(quotedKey)) {
            editText.setText(drafts.get(quotedKey));
        } else {
            editText.setText("");
        }

        // Set cursor to the end of the edittext
        editText.setSelection(editText.getText().toString().length());
    }

    public void setHint(String hint) {
        editText.setHint(hint);
        editText.requestFocus();
    }

    public void reset() {
        quotedArticle = null;
        quotedIndex = -1;
        editText.setText("");
        editText.setHint("");

        // Replacing the map drops every saved draft at once.
        drafts = new HashMap<>();
    }

    public void setQuote(ArticleAdapter adapter, int position) {
        quotedArticle = adapter.getArticle(position);
        quotedIndex = position;
    }

    public void clearText() {
        editText.setText("");
    }

    public String getContent() {
        // Quote other people's posts
        if (quotedArticle == null) {
            return editText.getText().toString();
        } else {
            // The quote block goes after two newlines, below the typed text.
            return editText.getText().toString() + "\n\n" + RichTextParser.buildArticleQuote(quotedArticle);
        }
    }

    public Article getQuoted() {
        return quotedArticle;
    }

    public void hideKeyboard() {
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // getSystemService may return null, so the keyboard is hidden only when the service
        // exists.
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }
}
