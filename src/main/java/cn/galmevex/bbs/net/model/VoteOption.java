/*
 * Holds one poll choice, keyed by viid; the JSON key "time" fills voteTime.
 */
package cn.galmevex.bbs.net.model;

import com.google.gson.annotations.SerializedName;

public class VoteOption {

    public int viid;
    @SerializedName("time") public int voteTime;
    public int num;
    public String label;
}
