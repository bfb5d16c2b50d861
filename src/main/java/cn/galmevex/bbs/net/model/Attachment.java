package cn.galmevex.bbs.net.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 附件
 */
public class Attachment {

    /**
     * 剩余个数
     */
    @SerializedName("remain_count")
    public int remainCount;

    /**
     * 剩余空间
     */
    @SerializedName("remain_space")
    public String remainSpace;

    /**
     * 附件信息
     */
    public List<File> file;
}
