package cn.galmevex.bbs.net.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 分区信息
 */
public class Section {

    /**
     * 子分区数量
     */
    @SerializedName("section_count") public int sectionCount;

    /**
     * 是否为根分区
     */
    @SerializedName("is_root") public boolean root;

    /**
     * 分区名字
     */
    public String name;

    /**
     * 父分区名字
     */
    public String parent;

    /**
     * 分区描述
     */
    public String description;

    /**
     * 版面信息
     */
    @SerializedName("board") public List<Board> boards; /* 版面信息 */

    /**
     * 子分区信息
     */
    @SerializedName("section") public List<Section> sections; /* 子分区信息 */

    /**
     * 子分区名字
     */
    @SerializedName("sub_section") public String[] subSections; /* 子分区名字 */
}
