/*
 * Holds one mail as Gson reads it; Mailbox lists these under the "mail" key.
 */
package cn.galmevex.bbs.net.model;

import com.google.gson.annotations.SerializedName;

public class Mail {

    /**
     * 发件人
     */
    public User user;

    /**
     * 标题
     */
    public String title;

    /**
     * 所在信箱名称
     */
    @SerializedName("box_name") public String boxName;

    /**
     * 发信时间
     */
    @SerializedName("post_time") public int postTime;

    /**
     * content
     */
    public String content;

    /**
     * 富文本内容
     */
    public RichText richText;

    /**
     * 引用内容
     */
    public String quote;

    /**
     * 是否标记为 m
     */
    @SerializedName("is_m") public boolean isMarkedM;

    /**
     * 是否已读
     */
    @SerializedName("is_read") public boolean isRead;

    /**
     * 是否已回复
     */
    @SerializedName("is_reply") public boolean isReply;

    /**
     * 信中是否有附件
     */
    @SerializedName("has_attachment") public boolean hasAttachment;

    /**
     * 附件信息
     */
    public Attachment attachment;

    /**
     * 信件序号
     */
    public int index;
}
