/*
 * Keeps the app-wide anonymous-posting switch as the boolean preference article_is_whisper, read
 * or flipped through a lazily created singleton. The menu title, the toggle and isWhisper all read
 * that same key, and each defaults to false when it is absent. Whether the key exists at all
 * decides whether the first-use tip is shown.
 */
package cn.galmevex.bbs.app.util;

import android.view.Menu;
import android.view.View;

import cn.galmevex.bbs.app.R;
import cn.galmevex.bbs.app.base.App;
import cn.galmevex.bbs.app.base.BaseActivity;
import cn.galmevex.bbs.app.ui.dialog.MessageDialog;

public class WhisperMode {
    private static WhisperMode instance;

    public interface OnSwitchListener {
        void onSwitch(boolean isWhisper);
    }

    private WhisperMode() {

    }

    public static WhisperMode getInstance() {
        if (instance == null) {
            synchronized (WhisperMode.class) {
                if (instance == null) {
                    instance = new WhisperMode();
                }
            }
        }
        return instance;
    }

    private static void resetWhisper(View view) {
        App.getInstance().preferences.edit().putBoolean("article_is_whisper", false).apply();
    }

    /**
     * The menu must contain the switch_whisper item; its title offers the opposite of the current
     * state.
     */
    public void updateMenuTitle(Menu menu) {
        menu.findItem(R.id.switch_whisper).setVisible(true);
        if (App.getInstance().preferences.getBoolean("article_is_whisper", false)) {
            menu.findItem(R.id.switch_whisper).setTitle("取消匿名");
        } else {
            menu.findItem(R.id.switch_whisper).setTitle("使用匿名");
        }
    }

    public void toggleWhisper(OnSwitchListener listener) {
        boolean isWhisper = App.getInstance().preferences.getBoolean("article_is_whisper", false);
        App.getInstance().preferences.edit().putBoolean("article_is_whisper", !isWhisper).apply();
        if (listener != null) {
            // The listener receives the new value, which has already been stored.
            listener.onSwitch(!isWhisper);
        }
    }

    public void showWhisperTip(BaseActivity activity) {
        // Once the key is written, by the tip's positive button or by toggleWhisper, the tip no
        // longer shows.
        if (!App.getInstance().preferences.contains("article_is_whisper")) {
            new MessageDialog(activity).setMessage("你现在正在使用非匿名身份，右上角菜单可切换匿名状态噢～")
                    .setNegativeText("确定").setPositiveButton("我知道了", v -> resetWhisper(v))
                    .show();
        }
    }

    public boolean isWhisper() {
        return App.getInstance().preferences.getBoolean("article_is_whisper", false);
    }
}
