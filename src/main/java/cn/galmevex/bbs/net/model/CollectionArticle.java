package cn.galmevex.bbs.net.model;

import com.google.gson.annotations.SerializedName;

/**
 * 收藏文章信息
 */
public class CollectionArticle {

    /**
     * 收藏记录编号
     */
    public int num;

    /**
     * 收藏时间戳
     */
    public int createdTime;

    /**
     * 原文发布时间戳
     */
    public int postTime;

    /**
     * 讨论区英文名
     */
    @SerializedName("bname") public String boardName;

    /**
     * 主题 ID
     */
    @SerializedName("gid") public long groupId;

    /**
     * 标题
     */
    public String title;

    /**
     * 用户信息
     */
    public User user;
}
