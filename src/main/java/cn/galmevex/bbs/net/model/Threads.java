package cn.galmevex.bbs.net.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * 主题
 */
public class Threads extends Article {

    /**
     * 是否已收藏
     */
    @SerializedName("collect") public boolean isCollect;

    /**
     * 点赞文章节点
     */
    @SerializedName("like_articles") public List<Article> likedArticles = new ArrayList<>();

    /**
     * 文章节点
     */
    @SerializedName("article") public List<Article> articles; /* 文章节点 */

    /**
     * 分页相关信息
     */
    public Pagination pagination;
}
