/*
 * Background service that polls the forum API for new mail, mentions and replies, and raises one
 * notification for each kind. Each PollTask run fetches the three counts and compares them with
 * lastCounts. Only when a count rises does it call the matching check method, which loads the
 * newest item and its avatar and calls showNotification. The run then resets or advances
 * intervalIndex and schedules the next PollTask on a fresh Timer, so polling is a chain of
 * one-shot tasks started by onStartCommand. The latest counts are posted as a sticky EventBus
 * event, a RefreshNotifyEvent resets the interval, and onDestroy ends the chain under the service
 * lock.
 */
package cn.galmevex.bbs.app.base;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import cn.galmevex.bbs.app.R;
import cn.galmevex.bbs.app.util.UpdateTimestamps;
import cn.galmevex.bbs.app.event.notify.RefreshNotifyEvent;
import cn.galmevex.bbs.app.event.notify.UnreadCounts;
import cn.galmevex.bbs.app.feature.notify.NotifyActivity;
import cn.galmevex.bbs.net.ApiClient;
import cn.galmevex.bbs.net.model.Mail;
import cn.galmevex.bbs.net.model.Refer;
import cn.galmevex.bbs.net.model.Mailbox;
import cn.galmevex.bbs.net.response.ApiException;

import com.bumptech.glide.Glide;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutionException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class NotifyService extends Service {

    // Poll intervals in seconds; the index moves up while nothing new arrives
    private final int[] pollIntervals = new int[]{
            30, 30, 30, 60, 60, 60, 120, 120, 120, 300, 600, 900, 1200,
    };

    /**
     * Position in pollIntervals, where 0 is the shortest delay; it is changed only through the
     * synchronized resetInterval and backOff.
     */
    private int intervalIndex = 0;

    /**
     * Replaced on every run; onStartCommand creates the first one only when none exists, so
     * repeated starts do not begin parallel polling chains.
     */
    private Timer pollTimer;

    private NotificationManager notificationManager;

    /**
     * Counts from the last successful poll, used as the baseline so that only a rise notifies.
     * onCreate starts it at no mail and zero counts, so items already unread notify on the first
     * poll.
     */
    private UnreadCounts lastCounts;

    /**
     * Written by onDestroy and read before rescheduling, both under the service lock.
     */
    private boolean stopped = false;

    private class PollTask extends TimerTask {
        /**
         * Returns without notifying if the fetched list is empty or its first mail is already
         * read. Otherwise the mail count and sender count cover only the mails in this one fetched
         * list.
         */
        private void checkMail() throws ApiException {
            List<Mail> mails = ApiClient.executeSync(ApiClient.mail().list("inbox", 1, 1)).parseFirst(Mailbox.class).mails;
            if (mails.size() < 1 || mails.get(0).isRead) {
                return;
            }
            // Sender ids are kept in a set so that several mails from one user count once. For
            // example, unread mails from a, b and a give the summary "a等2名用户发来3封邮件".
            Set<String> unreadUsers = new HashSet<>();
            Mail first = mails.get(0);

            String title = mails.get(0).title;
            int numUnreadMails = 0;
            for (int i = 0; i < mails.size(); ++i) {
                if (!mails.get(i).isRead) {
                    numUnreadMails += 1;
                    unreadUsers.add(mails.get(i).user.id);
                }
            }
            StringBuilder buffer = new StringBuilder();
            buffer.append(first.user.id);
            if (unreadUsers.size() > 1) {
                buffer.append("等").append(unreadUsers.size()).append("名用户");
            }
            buffer.append("发来").append(numUnreadMails).append("封邮件");
            String avatarUrl = first.user.faceUrl;
            Bitmap bmp = null;
            try {
                // Blocks this timer thread until the avatar loads. If loading fails, the
                // notification is shown without it.
                bmp = Glide.with(getApplicationContext()).asBitmap().load(avatarUrl).submit().get();
            } catch (InterruptedException | ExecutionException e) {
                e.printStackTrace();
            }
            // Id 0 is the mail notification, so a newer mail notification replaces the earlier
            // one.
            showNotification(0, buffer.toString(), title, bmp);
        }

        /**
         * Unlike checkMail, the user count in the summary is the newAtCount passed in from the
         * poll, not a figure taken from the fetched list.
         */
        private void checkMentions(int count) throws ApiException {
            List<Refer> mentions = ApiClient.executeSync(ApiClient.referService().getRefers("at", 1)).parseFirst(Refer.class).articles;
            if (mentions.size() < 1 || mentions.get(0).isRead) {
                return;
            }
            Refer first = mentions.get(0);

            StringBuilder buffer = new StringBuilder();
            buffer.append(first.user.id);
            if (count > 1) {
                buffer.append("等").append(count).append("名用户");
            }
            buffer.append("@了你");
            String title = first.title;
            String avatarUrl = first.user.faceUrl;
            Bitmap bmp = null;
            try {
                bmp = Glide.with(getApplicationContext()).asBitmap().load(avatarUrl).submit().get();
            } catch (InterruptedException | ExecutionException e) {
                e.printStackTrace();
            }
            // Id 1 is the mention notification.
            showNotification(1, buffer.toString(), title, bmp);
        }

        /**
         * Follows the same flow as checkMentions, but for replies, and is shown under id 2.
         */
        private void checkReplies(int count) throws ApiException {
            List<Refer> replies = ApiClient.executeSync(ApiClient.referService().getRefers("reply", 1)).parseFirst(Refer.class).articles;
            if (replies.size() < 1 || replies.get(0).isRead) {
                return;
            }
            Refer first = replies.get(0);
            StringBuilder buffer = new StringBuilder();
            buffer.append(first.user.id);
            if (count > 1) {
                buffer.append("等").append(count).append("名用户");
            }
            buffer.append("回复了你");
            String title = first.title;
            String avatarUrl = first.user.faceUrl;
            Bitmap bmp = null;
            try {
                bmp = Glide.with(getApplicationContext()).asBitmap().load(avatarUrl).submit().get();
            } catch (InterruptedException | ExecutionException e) {
                e.printStackTrace();
            }
            showNotification(2, buffer.toString(), title, bmp);
        }

        @Override
        public void run() {
            try {
                Log.i("NotifyService", "当前轮询间隔: " + pollIntervals[intervalIndex] + "s");
                // The three count requests run in order on this timer thread. If any of them
                // throws, the catch backs off and lastCounts stays unchanged, so a rise that was
                // missed is seen again on the next poll.
                Mailbox mailbox = ApiClient.executeSync(ApiClient.mail().getMailbox()).parseFirst(Mailbox.class);
                boolean hasNewMail = mailbox.hasNewMail;

                int atCount = ApiClient.executeSync(ApiClient.referService().getNewCount("at")).parseFirst(Refer.class).newCount;

                int replyCount = ApiClient.executeSync(ApiClient.referService().getNewCount("reply")).parseFirst(Refer.class).newCount;

                UnreadCounts unreadCounts = new UnreadCounts(hasNewMail, atCount, replyCount);
                boolean shouldResetInterval = false;

                // Mail notifies only when the flag turns from false to true, so mail that stays
                // unread is not announced again on every poll.
                if (!lastCounts.hasNewMail && unreadCounts.hasNewMail) {
                    shouldResetInterval = true;
                    checkMail();
                }

                // A notification needs growth in the count. For example, going from 2 to 3
                // notifies, while going from 3 to 1 does not and only lowers the baseline.
                if (lastCounts.newAtCount < unreadCounts.newAtCount && unreadCounts.newAtCount > 0) {
                    shouldResetInterval = true;
                    checkMentions(unreadCounts.newAtCount);
                }

                if (lastCounts.newReplyCount < unreadCounts.newReplyCount && unreadCounts.newReplyCount > 0) {
                    shouldResetInterval = true;
                    checkReplies(unreadCounts.newReplyCount);
                }

                // Any new item sends polling back to 30 s, while a quiet poll moves it one step up
                // the table.
                if (shouldResetInterval) {
                    resetInterval();
                } else {
                    backOff();
                }
                lastCounts = unreadCounts;

                // Posted as sticky so that a subscriber registering later still receives the
                // latest counts.
                EventBus.getDefault().postSticky(unreadCounts);
            } catch (ApiException e) {
                backOff();
            }

            // Each run schedules the next one on a new Timer, so the delay uses the index chosen
            // in this run. For example, after 3 quiet polls the index is 3, giving 60 s, which is
            // 60000 ms. The finished Timer is cancelled so that its thread ends; the lock keeps
            // onDestroy from stopping in between.
            synchronized (NotifyService.this) {
                if (!stopped) {
                    pollTimer.cancel();
                    pollTimer = new Timer();
                    pollTimer.schedule(new PollTask(), pollIntervals[intervalIndex] * 1000);
                }
            }
        }
    }

    /**
     * Synchronized because both the timer thread and the EventBus subscriber call it. The new
     * index takes effect when the current run schedules its next task.
     */
    private synchronized void resetInterval() {
        intervalIndex = 0;
    }

    /**
     * Stops at the last index, so the longest delay is 1200 s, reached after 12 quiet polls in a
     * row.
     */
    private synchronized void backOff() {
        if (intervalIndex < pollIntervals.length - 1) {
            intervalIndex += 1;
        }
    }

    /**
     * The type is 0 for mail, 1 for mentions and 2 for replies. It serves as the notification id
     * and the request code, picks which timestamp is cleared, and sets the NotifyActivity page: 1
     * for mail and 0 otherwise.
     */
    private void showNotification(int type, String summary, String title, Bitmap avatar) {
        UpdateTimestamps.clearTimestamp(type == 0 ? "last_update_mail_time" : "last_update_message_time");

        Intent resultIntent = new Intent(this, NotifyActivity.class);
        resultIntent.putExtra("page", type == 0 ? 1 : 0);
        // The type is the request code, so each type has its own PendingIntent and its own extras.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, type, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // The channel id "notify" must match the channel created in onCreate. DEFAULT_ALL applies
        // the default sound, vibration and lights.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "notify")
                .setSmallIcon(R.mipmap.ic_notification)
                .setAutoCancel(true)
                .setContentIntent(resultPendingIntent)
                .setDefaults(Notification.DEFAULT_ALL);
        builder.setContentTitle(summary)
                .setContentText(title)
                .setLargeIcon(avatar);

        Notification notification = builder.build();
        notificationManager.notify(type, notification);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound, so there is no binder.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // From API 26 a notification shows only in a channel of the app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel("notify", getString(R.string.title_notify), NotificationManager.IMPORTANCE_DEFAULT));
        }
        if (lastCounts == null) {
            lastCounts = new UnreadCounts(false, 0, 0);
        }
        // Registered so that onRefreshNotifyEvent receives events; it is unregistered in
        // onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Set under the lock, so a poll that is still running does not schedule another one.
        synchronized (this) {
            pollTimer.cancel();
            stopped = true;
        }
        super.onDestroy();
    }

    @Subscribe
    public void onRefreshNotifyEvent(RefreshNotifyEvent notifyEvent) {
        resetInterval();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The first start begins polling at once; later starts find a Timer and only return.
        // START_STICKY asks the system to recreate the service if it is killed.
        if (pollTimer == null) {
            pollTimer = new Timer();
            pollTimer.schedule(new PollTask(), 0);
        }
        return START_STICKY;
    }
}
