/*
 * Holds one poll, or a page of polls, as Gson reads it. The votes list and pagination describe a
 * list page, and the other fields describe a single poll.
 */
package cn.galmevex.bbs.net.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 投票
 */
public class Vote {

    /**
     * These are the values of type: 0 means single choice and 1 means multiple choice.
     */
    public static final int TYPE_SINGLE_CHOICE = 0;
    public static final int TYPE_MULTI_CHOICE = 1;

    /**
     * This records the current user's ballot: the chosen option viids and the time of voting.
     */
    public class Voted {
        public List<Integer> viid;
        public long time;
    }

    public int vid;
    public int aid;
    public int type; /* 投票类型，0：单选，1：多选 */
    public String title; /* 投票标题 */
    public Voted voted; /* viid: 选中项目，time: 投票时间 */
    @SerializedName("is_end") public boolean end; /* 投票是否结束 */
    @SerializedName("is_result_voted") public boolean resultVisible; /* 是否可看投票结果 */
    @SerializedName("is_deleted") public boolean deleted; /* 是否已被删除 */
    @SerializedName("vote_count") public int voteCount; /* 投票数量 */
    @SerializedName("user_count") public int userCount; /* 参与投票用户数量 */
    /**
     * The JSON keys "end" and "start" map to times here. The boolean "is_end" is a separate field,
     * end.
     */
    @SerializedName("end") public int endTime; /* 投票截止时间 */
    @SerializedName("start") public int startTime; /* 投票开始时间 */
    /**
     * limitNum matters only when type is TYPE_MULTI_CHOICE.
     */
    @SerializedName("limit") public int limitNum; /* 多选投票个数限制 */
    public List<VoteOption> options; /* 投票选项 */
    public User user; /* 发起人信息 */
    public List<Vote> votes; /* 投票列表 */
    public Pagination pagination;
}
