package cn.galmevex.bbs.net.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 首页部件
 */
public class Widget {

    /**
     * 部件名
     */
    public String name;

    /**
     * 部件标题
     */
    public String title;

    /**
     * 更新时间戳
     */
    @SerializedName("time")
    public int lastUpdateTime;

    /**
     * 文章节点
     */
    @SerializedName("article") public List<Article> articles; /* 文章节点 */
}
