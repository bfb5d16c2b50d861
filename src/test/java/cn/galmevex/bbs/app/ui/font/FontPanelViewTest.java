/*
 * A fresh panel and editor are bound before each test, and use() resets the text so every tool
 * starts from the same selection. The dialog helpers then drive the code, link and colour dialogs
 * that some tools open.
 */
package cn.galmevex.bbs.app.ui.font;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.galmevex.bbs.app.R;
import cn.galmevex.bbs.app.ServerTestCase;
import cn.galmevex.bbs.app.base.BaseActivity;
import cn.galmevex.bbs.app.feature.setting.RecommendActivity;

/**
 * The post toolbar bound to an editor, as the reply box binds it: each tool wraps the selection.
 */
public class FontPanelViewTest extends ServerTestCase {
    /**
     * Shared by the helpers and rebuilt by bindEditor before every test, so no state carries over
     * between tests.
     */
    private FontPanelView panel;
    private EditText editor;

    @Before
    public void bindEditor() {
        // RecommendActivity is only a started BaseActivity to host the panel here.
        BaseActivity host = Robolectric.buildActivity(RecommendActivity.class).setup().get();
        panel = new FontPanelView(host);
        editor = new EditText(host);
        panel.bindEditor(host, editor);
    }

    /**
     * Sets the text to hi with both characters selected, clicks the tool and returns the editor
     * text, so a tool without a dialog yields the wrapped text directly.
     */
    private String use(int tool) {
        editor.setText("hi");
        editor.setSelection(0, 2);
        panel.findViewById(tool).performClick();
        return editor.getText().toString();
    }

    /**
     * The dialog the tool opened, laid out, so that its lists have their rows.
     */
    private static Dialog dialog() {
        // Runs pending main-looper work so the dialog is laid out before the latest one is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    private static void pick(AdapterView<?> list, int index) {
        // Uses the index as both the position and the id.
        list.performItemClick(list.getChildAt(index), index, index);
    }

    private static void accept(Dialog dialog) {
        dialog.findViewById(R.id.button_accept).performClick();
    }

    @Test
    public void toolsWrapTheSelectionInTags() {
        assertEquals("[b]hi[/b]", use(R.id.reply_bold));
        // A second click on bold takes the tags off again, leaving the bare text.
        panel.findViewById(R.id.reply_bold).performClick();
        assertEquals("hi", editor.getText().toString());

        use(R.id.reply_code);
        // Entry 2 of the code dialog's language list yields java.
        pick(dialog().findViewById(R.id.list), 2);
        assertEquals("[code=java]hi[/code]", editor.getText().toString());

        use(R.id.reply_link);
        Dialog link = dialog();
        ((TextView) link.findViewById(R.id.edit)).setText("ftp://example.org");
        accept(link);
        // A link without an http or https scheme is refused with a toast, and the same dialog
        // stays usable for another try.
        assertEquals("请输入以http://或https://开头的链接地址", ShadowToast.getTextOfLatestToast());
        ((TextView) link.findViewById(R.id.edit)).setText("https://bbs.forum.example/board/Python");
        accept(link);
        assertEquals("[url=https://bbs.forum.example/board/Python]hi[/url]", editor.getText().toString());
    }

    @Test
    public void theColourPickerGivesTheChosenShadeOrTypedColour() {
        use(R.id.reply_color);
        Dialog picker = dialog();
        // Red, then its lightest shade (md_red_100).
        pick(picker.findViewById(R.id.grid), 0);
        picker.findViewById(R.id.detail_1).performClick();
        accept(picker);
        assertEquals("[color=#FFCDD2]hi[/color]", editor.getText().toString());

        use(R.id.reply_color);
        picker = dialog();
        // A typed colour takes precedence over the grid pick. An invalid hex digit is refused
        // first, and the accepted value is used exactly as typed, in lower case.
        pick(picker.findViewById(R.id.grid), 19);
        ((TextView) picker.findViewById(R.id.edit)).setText("00ff0g");
        accept(picker);
        assertEquals("请输入正确的十六进制颜色值", ShadowToast.getTextOfLatestToast());
        ((TextView) picker.findViewById(R.id.edit)).setText("00ff00");
        accept(picker);
        assertEquals("[color=#00ff00]hi[/color]", editor.getText().toString());
    }
}
