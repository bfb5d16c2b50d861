package cn.galmevex.bbs.net.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 收藏信息
 */
public class Collection {

    /**
     * 收藏文章节点
     */
    @SerializedName("article") public List<CollectionArticle> articles;
    /**
     * 分页相关信息
     */
    public Pagination pagination;
}
