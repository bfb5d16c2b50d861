/*
 * Starts the notification service as a logged-in user and waits until its poll posts unread counts
 * as a sticky event. It then checks those counts and the three notifications built from the
 * server's mail, mentions and replies. Finally it checks the notification channel and where a tap
 * on a notification leads.
 */
package cn.galmevex.bbs.app.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

import cn.galmevex.bbs.app.ServerTestCase;
import cn.galmevex.bbs.app.event.notify.UnreadCounts;
import cn.galmevex.bbs.app.feature.notify.NotifyActivity;

public class NotifyServiceTest extends ServerTestCase {
    @Test
    public void newMailMentionsAndRepliesBecomeNotifications() throws Exception {
        loginAs("alice", "alice123");
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotificationManager shown = shadowOf(manager);
        EventBus bus = EventBus.getDefault();
        // Clears any sticky count left from before, so the wait below succeeds only on this
        // service's poll.
        bus.removeStickyEvent(UnreadCounts.class);
        // startCommand(0, 1) passes no flags and start id 1, as the system does for a first start.
        ServiceController<NotifyService> service = Robolectric.buildService(NotifyService.class).create().startCommand(0, 1);
        try {
            // The counts go on to the main screen's badge after the poll.
            waitFor(() -> bus.getStickyEvent(UnreadCounts.class) != null);
        } finally {
            // In finally, so that a timeout still stops the service.
            service.destroy();
        }
        // Removing both returns the event and clears it, so no later code sees these counts.
        UnreadCounts counts = bus.removeStickyEvent(UnreadCounts.class);
        assertTrue(counts.hasNewMail);
        assertEquals(1, counts.newAtCount);
        assertEquals(3, counts.newReplyCount);
        // One notification per kind, read back by index in the order they were posted: mail,
        // mentions, replies.
        assertEquals(3, shown.size());
        assertText(shown.getNotification(0), "bob发来1封邮件", "Re: 周末聚餐");
        assertText(shown.getNotification(1), "carol@了你", "Re: Python 3.12 有哪些新特性？");
        assertText(shown.getNotification(2), "bob等3名用户回复了你", "Re: 食堂新开的窗口怎么样");
        // Shown in a channel of the app (API 26+); a tap opens the notifications.
        Notification mail = shown.getNotification(0);
        assertNotNull(manager.getNotificationChannel(mail.getChannelId()));
        // The pending intent must be immutable, which Android 12 and later require to be set
        // explicitly.
        assertTrue(shadowOf(mail.contentIntent).isImmutable());
        // getSavedIntent returns the intent the PendingIntent was built from, so its target can be
        // checked without firing it.
        Intent tap = shadowOf(mail.contentIntent).getSavedIntent();
        assertEquals(NotifyActivity.class.getName(), tap.getComponent().getClassName());
    }

    private static void assertText(Notification notification, String title, String text) {
        // Compares the title and text extras, as the notification builder stores them.
        assertEquals(title, notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(text, notification.extras.getString(Notification.EXTRA_TEXT));
    }
}
