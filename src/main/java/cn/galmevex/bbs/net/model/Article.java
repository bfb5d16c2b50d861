/*
 * Holds one post as Gson reads it from the forum's JSON. Fields with @SerializedName take the
 * snake_case key, and the others match their own names. boardColor starts at -1, so a reply
 * without "board_color" keeps the "no colour" value rather than 0. Threads extends this class,
 * adding its page of articles and pagination to these same post fields. Board, Search, Timeline
 * and Widget hold lists of it.
 */
package cn.galmevex.bbs.net.model;

import com.google.gson.annotations.SerializedName;

/**
 * 文章信息
 */
public class Article {

    /**
     * 文章 ID
     */
    public long id;

    /**
     * 文章标记
     */
    public String flag;

    /**
     * 串长
     */
    @SerializedName("id_count") public String idCount;

    /**
     * 讨论区英文名
     */
    @SerializedName("board_name") public String boardName;

    /**
     * 讨论区颜色，-1 即无
     */
    @SerializedName("board_color") public int boardColor = -1;

    /**
     * 讨论区缩写
     */
    @SerializedName("board_name_short") public String boardNameShort;

    /**
     * 讨论区中文名
     */
    @SerializedName("board_description") public String boardDescription;

    /**
     * 楼层
     */
    public int position;

    /**
     * 主题
     */
    public String title;

    /**
     * Content
     */
    public String content;

    /**
     * 发贴人信息
     */
    public User user;

    /**
     * 发贴时间戳
     */
    @SerializedName("post_time")
    public int postTime;

    /**
     * 是否被版务置顶
     */
    @SerializedName("is_top")
    public boolean isTop;

    /**
     * 是否为主题帖
     */
    @SerializedName("is_subject")
    public boolean isSubject;

    /**
     * 是否因被踩而隐藏
     */
    @SerializedName("hidden_by_votedown")
    public boolean isHiddenByDislike;

    /**
     * 引用内容
     */
    public String quote;

    /**
     * 主题 ID
     */
    @SerializedName("group_id")
    public long groupId;

    /**
     * 回复数量
     */
    @SerializedName("reply_count")
    public int replyCount;

    /**
     * 被回复帖子 ID
     */
    @SerializedName("reply_id")
    public long replyId;

    /**
     * 富文本内容
     */
    public RichText richText;

    /**
     * 点赞总数
     */
    @SerializedName("like_sum")
    public int likeSum;
    /**
     * 是否已赞
     */
    @SerializedName("is_liked")
    public boolean isLiked;

    /**
     * 被踩总数
     */
    @SerializedName("votedown_sum")
    public int dislikeSum;
    /**
     * 是否已踩
     */
    @SerializedName("is_votedown")
    public boolean isDisliked;

    /**
     * 是否有附件
     */
    @SerializedName("has_attachment")
    public boolean hasAttachment;

    /**
     * 附件信息
     */
    public Attachment attachment;

    /**
     * 是否为管理员
     */
    @SerializedName("is_admin")
    public boolean isAdmin;

    /**
     * 主题内上一篇/下一篇 ID
     */
    @SerializedName("next_id")
    public int nextId;
    /**
     * This is the partner of nextId under the comment above: the previous post within the same
     * thread. Like nextId, it is an int, while the post's own id is a long.
     */
    @SerializedName("previous_id")
    public int previousId;

    /**
     * 主题间上一篇/下一篇 ID
     */
    @SerializedName("threads_next_id")
    public int threadsNextId;
    /**
     * This is the partner of threadsNextId: the previous thread. It is also an int, unlike the
     * long id and groupId.
     */
    @SerializedName("threads_previous_id")
    public int threadsPreviousId;

    /**
     * 最后回贴时间
     */
    @SerializedName("last_reply_time")
    public int lastReplyTime;

    /**
     * 最后回贴用户 ID
     */
    @SerializedName("last_reply_user_id")
    public String lastReplyUser;
}
