package cn.galmevex.bbs.net.model;

import com.google.gson.annotations.SerializedName;

/**
 * 附件信息
 */
public class File {

    /**
     * 附件链接
     */
    public String url;

    /**
     * 附件名
     */
    public String name;

    /**
     * 大小描述
     */
    public String size;

    /**
     * 小缩略图
     */
    @SerializedName("thumbnail_small") public String thumbnailSmall;

    /**
     * 中等缩略图
     */
    @SerializedName("thumbnail_middle") public String thumbnailMiddle;
}
