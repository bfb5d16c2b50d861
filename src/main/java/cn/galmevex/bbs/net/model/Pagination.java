package cn.galmevex.bbs.net.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 分页相关信息
 */
public class Pagination implements Serializable {

    /**
     * 总页码
     */
    @SerializedName("page_all_count")
    public int pageAll;

    /**
     * 当前页码
     */
    @SerializedName("page_current_count")
    public int pageCurrent;

    /**
     * 总共条数
     */
    @SerializedName("item_all_count")
    public int itemAll;

    /**
     * 每页条数
     */
    @SerializedName("item_page_count")
    public int itemPerPage;
}
