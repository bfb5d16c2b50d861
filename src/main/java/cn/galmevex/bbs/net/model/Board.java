package cn.galmevex.bbs.net.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * （版面信息）
 */
public class Board {

    /**
     * 版面名字
     */
    public String name;

    /**
     * 颜色，-1 即无
     */
    @SerializedName("board_color") public int boardColor = -1;

    /**
     * 缩写
     */
    @SerializedName("board_name_short") public String boardNameShort;

    /**
     * 版面描述
     */
    public String description;

    /**
     * 所属分区
     */
    public String section;

    /**
     * 版务信息
     */
    public String manager;

    /**
     * 分类
     */
    public String classify;

    /**
     * 是否允许发帖
     */
    @SerializedName("allow_post")
    public boolean isAllowPost;

    /**
     * 是否允许匿名
     */
    @SerializedName("allow_anonymous")
    public boolean isAllowAnonymous;

    /**
     * 附件上传权限
     */
    @SerializedName("allow_attachment")
    public boolean isAllowAttachment;

    /**
     * 转信权限
     */
    @SerializedName("allow_outgo")
    public boolean isAllowOutgo;

    /**
     * 是否为只读版面
     */
    @SerializedName("is_read_only")
    public boolean isReadOnly;

    /**
     * 是否为不可回贴版面
     */
    @SerializedName("is_no_reply")
    public boolean isNotAllowReply;

    /**
     * 在线人数
     */
    @SerializedName("user_online_count")
    public int userOnline;

    /**
     * 最高在线人数
     */
    @SerializedName("user_online_max_count")
    public int userOnlineMax;
    /**
     * 最高在线人数发生的时间
     */
    @SerializedName("user_online_max_time")
    public int userOnlineMaxTime;
    /**
     * 是否已收藏
     */
    @SerializedName("is_favorite")
    public boolean isFavorite;

    /**
     * 本版总贴数
     */
    @SerializedName("post_all_count")
    public int postCount;
    /**
     * 今日发贴数
     */
    @SerializedName("post_today_count")
    public int postToday;
    /**
     * 本版主题数
     */
    @SerializedName("post_threads_count")
    public int threadsCount;
    /**
     * 今日新增主题数
     */
    @SerializedName("threads_today_count")
    public int threadsToday;
    /**
     * 文章节点
     */
    @SerializedName("article")
    public List<Article> articles;
    /**
     * 分页相关信息
     */
    public Pagination pagination;
}
