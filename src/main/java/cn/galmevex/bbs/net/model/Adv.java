package cn.galmevex.bbs.net.model;

import java.util.List;

/**
 * 广告
 */
public class Adv {

    /**
     * 广告信息
     */
    public List<Banner> banners;
    /**
     * 广告总数
     */
    public int count;
    /**
     * 链接
     */
    public String url;
}
