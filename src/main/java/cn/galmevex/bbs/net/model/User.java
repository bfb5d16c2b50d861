package cn.galmevex.bbs.net.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 用户信息
 */
public class User implements Serializable {

    /**
     * 用户 ID
     */
    public String id;

    /*
     * （ 用户信息 ）
     */
    /**
     * 用户登录次数
     */
    @SerializedName("login_count")
    public int loginCount;

    /**
     * 上次登陆 IP
     */
    @SerializedName("last_login_ip")
    public String lastLoginIp;

    /**
     * 用户上次登录时间
     */
    @SerializedName("last_login_time")
    public int lastLoginTime;

    /**
     * 用户初次登录时间
     */
    @SerializedName("first_login_time")
    public int firstLoginTime;

    /**
     * 用户状态是否在线
     */
    @SerializedName("is_online")
    public boolean isOnline;

    /**
     * 用户等级
     */
    public String level;

    /**
     * 用户是否是管理员 true 或 false
     */
    @SerializedName("is_admin")
    public boolean admin;

    /**
     * 用户隐身状态
     */
    @SerializedName("is_hide")
    public boolean hide;

    /**
     * 用户停留时间
     */
    @SerializedName("stay_count")
    public long stayTime;

    /**
     * 用户生命力
     */
    public int life;

    /*
     * （ 用户资料 ）
     */
    /**
     * 用户昵称
     */
    @SerializedName("user_name")
    public String username; /* 用户昵称 */

    /**
     * 是否注册用户
     */
    @SerializedName("is_register")
    public boolean register;

    /**
     * 用户星座
     */
    public String astro;

    /**
     * 用户性别
     */
    public String gender;

    /**
     * 用户头像（url）
     */
    @SerializedName("face_url")
    public String faceUrl;

    /**
     * 用户头像宽度
     */
    @SerializedName("face_width")
    public int faceWidth;

    /**
     * 用户头像高度
     */
    @SerializedName("face_height")
    public int faceHeight;

    /**
     * 用户积分
     */
    public String score;

    /**
     * 用户发文总数
     */
    @SerializedName("post_count")
    public int postCount;

    /**
     * 用户 QQ 号码
     */
    public String qq;

    /**
     * 用户 MSN 号码
     */
    public String msn;

    /**
     * 个人主页
     */
    @SerializedName("home_page")
    public String homePage;

    /*
     * （ 关注/粉丝 ）
     */
    /**
     * 关注用户数量
     */
    @SerializedName("follow_num")
    public int followNum;

    /**
     * 粉丝用户数量
     */
    @SerializedName("fans_num")
    public int fansNum;

    /**
     * 是否为粉丝
     */
    @SerializedName("is_fan")
    public boolean isFan;

    /**
     * 是否已关注
     */
    @SerializedName("is_follow")
    public boolean isFollow;
}
