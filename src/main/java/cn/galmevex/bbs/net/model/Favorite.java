package cn.galmevex.bbs.net.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 收藏讨论区
 */
public class Favorite {

    /**
     * 收藏夹描述
     */
    public String description;

    /**
     * 所在层级
     */
    public int level;

    /**
     * 收藏夹位置
     */
    public int position;

    /**
     * 版面信息
     */
    @SerializedName("board") public List<Board> boards; /* 版面信息 */

    /**
     * 分区信息
     */
    @SerializedName("section") public List<Section> sections; /* 分区信息 */

    /**
     * 子收藏夹信息
     */
    @SerializedName("sub_favorite") public List<Favorite> subFavorites; /* 子收藏夹信息 */
}
