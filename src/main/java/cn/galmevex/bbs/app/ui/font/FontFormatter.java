/*
 * Toggles the forum's bracket markup around the current selection of an EditText. Each toggle
 * checks whether the selection sits directly between a matching opening and closing tag; if so it
 * removes both, and otherwise it wraps the selection. Bold, italic, underline and markdown wrap at
 * once. Color, link and code first open a dialog and wrap in its callback through the private wrap
 * helpers, using the selection positions captured when the button was pressed. Tag detection
 * lowercases the surrounding text, so upper-case tags also toggle off.
 */
package cn.galmevex.bbs.app.ui.font;

import android.widget.EditText;

import cn.galmevex.bbs.app.R;
import cn.galmevex.bbs.app.base.BaseActivity;
import cn.galmevex.bbs.app.ui.dialog.ColorPickerDialog;
import cn.galmevex.bbs.app.ui.dialog.EditTextDialog;
import cn.galmevex.bbs.app.ui.dialog.ListDialog;

class FontFormatter {


    /**
     * Example: in "ab[b]cd[/b]" with "cd" selected (5..7), the text before ends with "[b]" and the
     * text after starts with "[/b]", so both tags are removed, leaving "abcd". In plain "abcd"
     * with 2..4 selected, the result is "ab[b]cd[/b]" with "cd" still selected at 5..7.
     */
    static void toggleBold(EditText editText) {
        int selectionStart = editText.getSelectionStart();
        int selectionEnd = editText.getSelectionEnd();
        String text = editText.getText().toString();
        boolean beginsWithBoldTag = text.substring(0, selectionStart).toLowerCase().endsWith("[b]");
        boolean endsWithBoldTag = text.substring(selectionEnd, editText.length()).toLowerCase().startsWith("[/b]");
        if (beginsWithBoldTag && endsWithBoldTag) {
            // The closing tag is deleted first so that selectionStart still marks the end of the
            // opening tag. Deleting the opening tag first would shift the closing tag three
            // characters left, and this range would miss it.
            editText.getText().delete(selectionEnd, selectionEnd + 4);
            editText.getText().delete(selectionStart - 3, selectionStart);
        } else {
            // Inserting the closing tag before the opening one keeps selectionEnd valid. The
            // selection is then moved right by the three-character opening tag so that the same
            // words stay selected.
            editText.getText().insert(selectionEnd, "[/b]");
            editText.getText().insert(selectionStart, "[b]");
            editText.setSelection(selectionStart + 3, selectionEnd + 3);
        }
    }

    /**
     * Same toggle as toggleBold, with the [i] and [/i] tags.
     */
    static void toggleItalic(EditText editText) {
        int selectionStart = editText.getSelectionStart();
        int selectionEnd = editText.getSelectionEnd();
        String text = editText.getText().toString();
        boolean beginsWithItalicTag = text.substring(0, selectionStart).toLowerCase().endsWith("[i]");
        boolean endsWithItalicTag = text.substring(selectionEnd, editText.length()).toLowerCase().startsWith("[/i]");
        if (beginsWithItalicTag && endsWithItalicTag) {
            editText.getText().delete(selectionEnd, selectionEnd + 4);
            editText.getText().delete(selectionStart - 3, selectionStart);
        } else {
            editText.getText().insert(selectionEnd, "[/i]");
            editText.getText().insert(selectionStart, "[i]");
            editText.setSelection(selectionStart + 3, selectionEnd + 3);
        }
    }

    /**
     * Same toggle as toggleBold, with the [u] and [/u] tags.
     */
    static void toggleUnderline(EditText editText) {
        int selectionStart = editText.getSelectionStart();
        int selectionEnd = editText.getSelectionEnd();
        String text = editText.getText().toString();
        boolean beginsWithUnderlineTag = text.substring(0, selectionStart).toLowerCase().endsWith("[u]");
        boolean endsWithUnderlineTag = text.substring(selectionEnd, editText.length()).toLowerCase().startsWith("[/u]");
        if (beginsWithUnderlineTag && endsWithUnderlineTag) {
            editText.getText().delete(selectionEnd, selectionEnd + 4);
            editText.getText().delete(selectionStart - 3, selectionStart);
        } else {
            editText.getText().insert(selectionEnd, "[/u]");
            editText.getText().insert(selectionStart, "[u]");
            editText.setSelection(selectionStart + 3, selectionEnd + 3);
        }
    }

    /**
     * The opening tag length is taken as 15, which is "[color=" plus a seven-character value and
     * "]". That is the same value width that toggleColor's detection requires.
     */
    private static void wrapWithColor(EditText editText, int end, int start, String color) {
        editText.getText().insert(end, "[/color]");
        editText.getText().insert(start, "[color=" + color + "]");
        int tagLength = "[color=#FF00FF]".length();
        editText.setSelection(start + tagLength, end + tagLength);
    }

    static void toggleColor(BaseActivity activity, EditText editText) {
        int selectionStart = editText.getSelectionStart();
        int selectionEnd = editText.getSelectionEnd();
        String text = editText.getText().toString();
        // The prefix must end with "[color=" followed by exactly seven characters and "]". The
        // lazy leading class lets the match span line breaks.
        boolean beginsWithColorTag = text.substring(0, selectionStart).toLowerCase().matches("[\\s\\S]*?\\[color=.{7}]$");
        boolean endsWithColorTag = text.substring(selectionEnd, text.length()).toLowerCase().startsWith("[/color]");
        if (beginsWithColorTag && endsWithColorTag) {
            editText.getText().delete(selectionEnd, selectionEnd + 8);
            // Removes the closing tag first, then the 15 characters before the selection, which is
            // the width of an opening color tag with a seven-character value.
            editText.getText().delete(selectionStart - "[color=#FF00FF]".length(), selectionStart);
        } else {
            // The text is changed only inside the pick callback, at the positions captured above.
            new ColorPickerDialog(activity).setOnColorPickListener(color -> wrapWithColor(editText, selectionEnd, selectionStart, color)).show();
        }
    }

    /**
     * A URL has no fixed length, so the selection offset is computed from the actual opening tag.
     */
    private static void wrapWithUrl(EditText editText, int end, int start, String url) {
        editText.getText().insert(end, "[/url]");
        editText.getText().insert(start, "[url=" + url + "]");
        int tagLength = ("[url=" + url + "]").length();
        editText.setSelection(start + tagLength, end + tagLength);
    }

    /**
     * Only the scheme prefix is checked, and case-sensitively.
     */
    private static boolean isHttpLink(String url) {
        return url.startsWith("http://") || url.startsWith("https://");
    }


    private static void showUrlError(BaseActivity activity) {
        activity.showToast("请输入以http://或https://开头的链接地址");
    }

    static void toggleUrl(BaseActivity activity, EditText editText) {
        int selectionStart = editText.getSelectionStart();
        int selectionEnd = editText.getSelectionEnd();
        String text = editText.getText().toString();
        // Any "[url=...]" tag ending right at the selection counts. Its width varies with the
        // address, so the removal below finds the tag's start separately.
        boolean beginsWithUrlTag = text.substring(0, selectionStart).toLowerCase().matches("[\\s\\S]*?\\[url=.*?]$");
        boolean endsWithUrlTag = text.substring(selectionEnd, text.length()).toLowerCase().startsWith("[/url]");

        // opening tag directly before the selection
        int lastBeginPos = text.lastIndexOf("[url=", selectionStart);
        if (beginsWithUrlTag && endsWithUrlTag) {
            editText.getText().delete(selectionEnd, selectionEnd + 6);
            // lastIndexOf searches backwards from selectionStart to reach the "[url=" that begins
            // the tag, and the whole span up to the selection is removed. The six-character
            // closing tag goes first so that this index stays valid.
            editText.getText().delete(lastBeginPos, selectionStart);
        } else {
            new EditTextDialog(activity)
                    .setDialogTitle("请输入超链接地址")
                    .setValidator(url -> isHttpLink(url))
                    .setOnCancelListener(() -> showUrlError(activity))
                    .setOnTextAcceptListener(url -> wrapWithUrl(editText, selectionEnd, selectionStart, url))
                    .show();
        }
    }

    private static void wrapWithCode(EditText editText, int end, int start, String lang) {
        editText.getText().insert(end, "[/code]");
        editText.getText().insert(start, "[code=" + lang + "]");
        int tagLength = ("[code=" + lang + "]").length();
        editText.setSelection(start + tagLength, end + tagLength);
    }

    /**
     * Same flow as toggleUrl: a variable-width "[code=...]" opening tag is found by lastIndexOf,
     * and the seven-character closing tag is removed first.
     */
    static void toggleCode(BaseActivity activity, EditText editText) {
        int selectionStart = editText.getSelectionStart();
        int selectionEnd = editText.getSelectionEnd();
        String text = editText.getText().toString();

        boolean beginsWithCodeTag = text.substring(0, selectionStart).toLowerCase().matches("[\\s\\S]*?\\[code=.*?]$");
        boolean endsWithCodeTag = text.substring(selectionEnd, text.length()).toLowerCase().startsWith("[/code]");

        // opening tag directly before the selection
        int lastBeginPos = text.lastIndexOf("[code=", selectionStart);

        if (beginsWithCodeTag && endsWithCodeTag) {
            editText.getText().delete(selectionEnd, selectionEnd + 7);
            editText.getText().delete(lastBeginPos, selectionStart);
        } else {
            // Display names and language ids come from two parallel string arrays. The string
            // handed to the select callback becomes the code tag's parameter.
            new ListDialog(activity)
                    .setStyle(1024)
                    .setDialogTitle("请选择高亮的语言")
                    .setItems(activity.getResources().getStringArray(R.array.program_language_names))
                    .setValues(activity.getResources().getStringArray(R.array.program_language_ids))
                    .setOnItemSelectListener(lang -> wrapWithCode(editText, selectionEnd, selectionStart, lang))
                    .show();
        }
    }


    /**
     * Same toggle as toggleBold, with four- and five-character tags whose lengths are taken from
     * the literals.
     */
    static void toggleMarkdown(EditText editText) {
        int selectionStart = editText.getSelectionStart();
        int selectionEnd = editText.getSelectionEnd();
        String text = editText.getText().toString();
        boolean beginsWithMdTag = text.substring(0, selectionStart).toLowerCase().endsWith("[md]");
        boolean endsWithMdTag = text.substring(selectionEnd, editText.length()).toLowerCase().startsWith("[/md]");
        if (beginsWithMdTag && endsWithMdTag) {
            editText.getText().delete(selectionEnd, selectionEnd + "[/md]".length());
            editText.getText().delete(selectionStart - "[md]".length(), selectionStart);
        } else {
            editText.getText().insert(selectionEnd, "[/md]");
            editText.getText().insert(selectionStart, "[md]");
            editText.setSelection(selectionStart + "[md]".length(), selectionEnd + "[md]".length());
        }
    }
}
