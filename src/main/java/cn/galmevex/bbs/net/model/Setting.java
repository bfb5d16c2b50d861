package cn.galmevex.bbs.net.model;

import com.google.gson.annotations.SerializedName;

/**
 * 应用更新设置
 */
public class Setting {

    /**
     * 更新版本名
     */
    @SerializedName("app_version_name") public String appVersionName;

    /**
     * 更新版本代码
     */
    @SerializedName("app_version_code") public int appVersionCode;

    /**
     * 更新信息
     */
    @SerializedName("app_update_info") public String appUpdateInfo;

    /**
     * apk 下载地址
     */
    @SerializedName("app_download_url") public String appDownloadUrl;
}
