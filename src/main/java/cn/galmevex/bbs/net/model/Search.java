package cn.galmevex.bbs.net.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * 文章检索结果
 */
public class Search {

    /**
     * 结果列表
     */
    @SerializedName("article") public List<Article> articles; /* 结果列表 */

    /**
     * 分区信息
     */
    @SerializedName("section") public List<String> sections = new ArrayList<>(); /* 分区信息 */

    /**
     * 版面信息
     */
    @SerializedName("board") public List<Board> boards = new ArrayList<>(); /* 版面信息 */

    /**
     * 分页相关信息
     */
    public Pagination pagination;
}
