package cn.galmevex.bbs.net.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 邮箱内信件列表
 */
public class Mailbox {

    /**
     * 可否寄信（true 时可，false 时不可）
     */
    @SerializedName("can_send") public boolean canSend;

    /**
     * 是否已满
     */
    @SerializedName("full_mail") public boolean full;

    /**
     * 新信通知
     */
    @SerializedName("new_mail") public boolean hasNewMail;

    /**
     * 邮箱内信件列表
     */
    @SerializedName("mail") public List<Mail> mails;

    /**
     * 所用空间
     */
    @SerializedName("space_used") public String spaceUsed;

    /**
     * 邮箱描述信息
     */
    public String description;

    /**
     * 分页相关信息
     */
    public Pagination pagination;
}
