package cn.galmevex.bbs.net.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 粉丝用户列表
 */
public class FansInfo {

    /**
     * 用户信息
     */
    @SerializedName("fansinfo") public List<User> users; /* 用户信息 */
}
