/*
 * Tests writing mail. One test sends from a followed user's profile to their inbox, and another
 * sends to an unknown recipient and expects the server's error with the draft kept. A third sends
 * feedback from settings to a fixed team account, with app details appended. Delivery is checked
 * by logging in as the recipient and reading their newest inbox mail through the API, so each
 * sending test switches the active account after the send.
 */
package cn.galmevex.bbs.app.feature.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.galmevex.bbs.app.R;
import cn.galmevex.bbs.app.ServerTestCase;
import cn.galmevex.bbs.app.feature.follow.FollowActivity;
import cn.galmevex.bbs.app.feature.setting.SettingActivity;
import cn.galmevex.bbs.app.feature.user.UserActivity;
import cn.galmevex.bbs.net.ApiClient;
import cn.galmevex.bbs.net.model.Mail;
import cn.galmevex.bbs.net.model.Mailbox;

public class MailScreenTest extends ServerTestCase {

    private static void type(MailActivity mail, int field, String text) {
        ((EditText) mail.findViewById(field)).setText(text);
    }

    private static String typed(MailActivity mail, int field) {
        return ((EditText) mail.findViewById(field)).getText().toString();
    }

    /**
     * Sends what is typed and waits for the screen to close.
     */
    private static void send(MailActivity mail) {
        shadowOf(mail).clickMenuItem(R.id.action_send_mail);
        // The screen closing marks a finished send; the unknown-user test does not use this helper
        // because its screen stays open.
        waitFor(mail::isFinishing);
    }

    private Mail newestMailOf(String user, String password) throws Exception {
        // Logging in as the recipient replaces the sender's session; the newest mail is the first
        // entry of inbox page 1, fetched ten per page.
        loginAs(user, password);
        return ApiClient.executeSync(ApiClient.mail().list("inbox", 1, 10)).parseFirst(Mailbox.class).mails.get(0);
    }

    /**
     * Alice's followings list, bob's row, his profile's mail item.
     */
    private MailActivity mailFromBobsProfile() {
        ListView follows = Robolectric.buildActivity(FollowActivity.class).setup().get().findViewById(R.id.listView);
        // The first row of the followings list is the account later asserted as the recipient.
        waitFor(() -> follows.getCount() > 0);
        follows.performItemClick(null, 0, 0);
        UserActivity profile = startNext(UserActivity.class);
        TextView name = profile.findViewById(R.id.username);
        // The mail item is clicked only after the profile has loaded its name, so the compose
        // screen opens with the recipient filled in.
        waitFor(() -> name.getText().length() > 0);
        shadowOf(profile).clickMenuItem(R.id.action_mail);
        return startNext(MailActivity.class);
    }

    @Test
    public void messageFromAProfileArrivesInTheRecipientsInbox() throws Exception {
        loginAs("alice", "alice123");
        MailActivity mail = mailFromBobsProfile();
        // The recipient is prefilled from the profile that opened the screen.
        assertEquals("bob", typed(mail, R.id.mail_recipient));
        type(mail, R.id.mail_title, "明天见");
        type(mail, R.id.mail_content, "七点食堂门口");
        send(mail);

        Mail received = newestMailOf("bob", "bob12345");
        assertEquals("alice", received.user.id);
        assertEquals("明天见", received.title);
        assertEquals("七点食堂门口", received.content);
    }

    @Test
    public void mailToAnUnknownUserShowsTheServersErrorAndKeepsTheText() throws Exception {
        loginAs("alice", "alice123");
        MailActivity mail = mailFromBobsProfile();
        type(mail, R.id.mail_recipient, "nobody_here");
        type(mail, R.id.mail_title, "你好");
        type(mail, R.id.mail_content, "在吗");
        shadowOf(mail).clickMenuItem(R.id.action_send_mail);
        // The snackbar's text view exists only once a snackbar is shown, so its presence marks the
        // server's reply.
        waitFor(() -> mail.findViewById(com.google.android.material.R.id.snackbar_text) != null);

        assertEquals("用户不存在", ((TextView) mail.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString());
        assertFalse(mail.isFinishing());
        assertEquals("nobody_here", typed(mail, R.id.mail_recipient));
        assertEquals("你好", typed(mail, R.id.mail_title));
        assertEquals("在吗", typed(mail, R.id.mail_content));
    }

    @Test
    public void feedbackFromSettingsGoesToTheTeamWithTheAppDetails() throws Exception {
        loginAs("alice", "alice123");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.feedback).performClick();
        MailActivity mail = startNext(MailActivity.class);
        // Feedback hides the recipient row; the recipient is fixed, as the later devteam01 inbox
        // check shows.
        assertEquals(View.GONE, mail.findViewById(R.id.row_recipient).getVisibility());
        type(mail, R.id.mail_content, "希望加上夜间模式");
        send(mail);

        Mail received = newestMailOf("devteam01", "team0101");
        assertEquals("alice", received.user.id);
        assertTrue(received.title.endsWith("Feedback"));
        // The content is the typed text, a blank line, a "--" line, then the version name and
        // build number, the device model and the OS release, joined by commas.
        assertEquals("希望加上夜间模式\n\n--\nVersion: 7.0.1 Build 701, " + Build.MODEL + ", " + Build.VERSION.RELEASE,
                received.content);
    }
}
