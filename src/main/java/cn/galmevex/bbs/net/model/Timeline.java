package cn.galmevex.bbs.net.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 时间线
 */
public class Timeline {

    /**
     * 文章节点
     */
    @SerializedName("article") public List<Article> articles; /* 文章节点 */

    /**
     * 分页相关信息
     */
    public Pagination pagination;
}
