package cn.galmevex.bbs.net.model;

import com.google.gson.annotations.SerializedName;

/**
 * 用户账户信息
 */
public class Account {

    /**
     * 用户令牌
     */
    @SerializedName("access_token") public String token;

    /**
     * 令牌过期时间
     */
    @SerializedName("expires_in") public int expireTime;

    /**
     * 账户是否有效
     */
    public boolean isActive;

    /**
     * 用户在 BBS 上的 ID
     */
    public String username;

    /**
     * 用户在 BBS 上的积分
     */
    public String score; /* 积分 */

    /**
     * 上次登录日期时间戳
     */
    public long lastLoginTime;
}
