/*
 * Holds one reminder and also a page of them. The same type carries item fields together with a
 * nested list and pagination.
 */
package cn.galmevex.bbs.net.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 新消息收件箱
 */
public class Refer {

    /**
     * 是否已读
     */
    @SerializedName("is_read") public boolean isRead;

    /**
     * id
     */
    public int id;

    /**
     * 索引
     */
    public int index;

    /**
     * 提醒时间
     */
    public int time;

    /**
     * 主题
     */
    public String title;

    /**
     * 提醒用户信息
     */
    public User user;

    /**
     * 讨论区名称
     */
    @SerializedName("board_name") public String boardName;

    /**
     * 描述
     */
    public String description;

    /**
     * 回复文章 ID
     */
    @SerializedName("reply_id") public int replyId;
    @SerializedName("pos") public int position;
    @SerializedName("group_id") public int groupId;
    @SerializedName("new_count") public int newCount;
    /**
     * The nested entries are Refer objects themselves, so each one also has its own unused
     * articles and pagination slots.
     */
    @SerializedName("article") public List<Refer> articles;

    public boolean isEnable;
    public Pagination pagination;
}
