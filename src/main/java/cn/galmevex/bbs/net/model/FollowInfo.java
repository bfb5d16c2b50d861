package cn.galmevex.bbs.net.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 关注用户列表
 */
public class FollowInfo {

    /**
     * 用户信息
     */
    @SerializedName("followinfo") public List<User> users; /* 用户信息 */
}
