package cn.galmevex.bbs.net.model;

import java.util.List;

/**
 * 黑名单
 */
public class Blacklist {

    /**
     * 黑名单用户信息
     */
    public List<User> user; /* 黑名单用户信息 */
    /**
     * 分页相关信息
     */
    public Pagination pagination;
}
