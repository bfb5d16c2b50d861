/*
 * Drives the settings screen after a login, toggling each switch row through its inner toggle view
 * and checking the default shared preferences. The push switch is checked against the services
 * Robolectric records as stopped and started, and the history switches against both history
 * stores. The plain rows and the update check are checked against the activities and dialogs they
 * open, with every test building its own screen through open().
 */
package cn.galmevex.bbs.app.feature.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import cn.galmevex.bbs.app.R;
import cn.galmevex.bbs.app.ServerTestCase;
import cn.galmevex.bbs.app.base.NotifyService;
import cn.galmevex.bbs.app.cache.SearchHistoryDao;
import cn.galmevex.bbs.app.cache.ThreadsHistoryDao;
import cn.galmevex.bbs.app.feature.setting.accounts.AccountActivity;
import cn.galmevex.bbs.app.ui.dialog.UpdateDialog;
import cn.galmevex.bbs.net.model.Article;

public class SettingTest extends ServerTestCase {
    /**
     * Logs in first, so the screen is built for a signed-in user.
     */
    private SettingActivity open() throws Exception {
        loginAs("alice", "alice123");
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    /**
     * A row is a container; the click goes to the toggle inside it, not to the row itself.
     */
    private static void flip(SettingActivity settings, int row) {
        settings.findViewById(row).findViewById(R.id.toggle).performClick();
    }

    @Test
    public void theSwitchesAreStoredAndTurnPushOffAndOnAndClearTheHistories() throws Exception {
        SettingActivity settings = open();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(settings);
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        flip(settings, R.id.push);
        // Each getBoolean default is the opposite of the expected value, so a key that was never
        // written fails the check instead of passing by default.
        assertFalse(preferences.getBoolean("setting_push", true));
        // Turning push off stops NotifyService and turning it on again starts it; the shadow
        // application records each request for these calls to pop.
        assertEquals(NotifyService.class.getName(), app.getNextStoppedService().getComponent().getClassName());
        flip(settings, R.id.push);
        assertTrue(preferences.getBoolean("setting_push", false));
        assertEquals(NotifyService.class.getName(), app.getNextStartedService().getComponent().getClassName());

        Article thread = new Article();
        thread.boardName = "Python";
        thread.groupId = 1;
        thread.title = "Python 3.12 有哪些新特性？";
        // Both adds are asynchronous, so the wait below makes sure the two stores hold an entry
        // before the switches are turned off. Otherwise the empty checks at the end could pass
        // without anything being cleared.
        SearchHistoryDao.addSearchHistoryAsync("Python");
        ThreadsHistoryDao.addThreadHistoryAsync(thread);
        waitFor(() -> !SearchHistoryDao.getSearchHistory().isEmpty() && !ThreadsHistoryDao.getThreadsHistory().isEmpty());
        flip(settings, R.id.search_history);
        flip(settings, R.id.threads_history);
        assertFalse(preferences.getBoolean("setting_search_history", true));
        assertFalse(preferences.getBoolean("setting_threads_history", true));
        assertTrue(SearchHistoryDao.getSearchHistory().isEmpty());
        assertTrue(ThreadsHistoryDao.getThreadsHistory().isEmpty());
    }

    @Test
    public void theRowsOpenRecommendAboutAndAccounts() throws Exception {
        SettingActivity settings = open();
        // Rows and screens are paired by index: the i-th row click must start the i-th activity.
        int[] rows = {R.id.recommend, R.id.about, R.id.multi_account};
        Class<?>[] screens = {RecommendActivity.class, AboutActivity.class, AccountActivity.class};
        for (int i = 0; i < rows.length; i++) {
            settings.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), nextStarted().getComponent().getClassName());
        }
    }

    @Test
    public void checkForUpdateShowsTheOfferedVersionAndOpensItsDownload() throws Exception {
        SettingActivity settings = open();
        settings.findViewById(R.id.check_update).performClick();
        // The check first shows a loading dialog while the server is asked.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());

        // The offered version replaces it with an UpdateDialog, whose text is the version, a colon
        // and a newline, then the release notes.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertFalse(loading.isShowing());
        assertEquals("7.0.2:\n修复了若干问题", ((TextView) dialog.findViewById(R.id.content)).getText().toString());

        // Accepting closes the dialog and starts a VIEW intent on the download address.
        dialog.findViewById(R.id.button_accept).performClick();
        assertFalse(dialog.isShowing());
        Intent download = nextStarted();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(Uri.parse("http://app.example/download"), download.getData());
    }
}
