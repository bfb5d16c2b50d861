package cn.galmevex.bbs.net.model;

import com.google.gson.annotations.SerializedName;

/**
 * 广告信息
 */
public class Banner {

    /**
     * 描述
     */
    @SerializedName("intro")
    public String description;

    /**
     * 图片 URL
     */
    @SerializedName("image_url")
    public String imageUrl;

    /**
     * 广告链接
     */
    public String url;
}
