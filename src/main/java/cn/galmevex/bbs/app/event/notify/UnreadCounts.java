/*
 * Snapshot of one poll: a new-mail flag plus mention and reply counts. hasUnread is true when the
 * flag is set or either count is positive.
 */
package cn.galmevex.bbs.app.event.notify;

public class UnreadCounts {
    public boolean hasNewMail = false;
    public int newAtCount = 0;
    public int newReplyCount = 0;

    public UnreadCounts(boolean hasNewMail, int newAtCount, int newReplyCount) {
        this.hasNewMail = hasNewMail;
        this.newAtCount = newAtCount;
        this.newReplyCount = newReplyCount;
    }

    public boolean hasUnread() {
        return hasNewMail || newReplyCount > 0 || newAtCount > 0;
    }
}
