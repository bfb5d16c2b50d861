/*
 * Static text helpers for showing posts: month abbreviations, zero-padded numbers, BBCode removal
 * and relative times. None of them keep state, and each call builds its own formatters.
 */
package cn.galmevex.bbs.common.util;

import android.annotation.SuppressLint;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class PostFormatter {
    /**
     * 根据月份下标格式化月份缩写
     *
     * @param monthIndex 下标从0开始，0表示1月
     * @return 缩写形式的月份
     */
    public static String formatMonth(int monthIndex) {
        Date month;
        try {
            // The 1-based number is parsed as an MM field, so index 0 becomes "1" and January. MMM
            // in Locale.US then gives "Jan", and the loop lowercases every letter after the first.
            month = new SimpleDateFormat("MM", Locale.US).parse(String.valueOf(monthIndex + 1));
            char[] cs = new SimpleDateFormat("MMM", Locale.US).format(month).toCharArray();
            for (int j = 1; j < cs.length; ++j) {
                cs[j] = Character.toLowerCase(cs[j]);
            }
            return new String(cs);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Reached only when parsing fails, so callers may get null.
        return null;
    }

    /**
     * 去除帖子中的 BBCode 标签
     *
     * @param text 需要去除标签的帖子
     * @return 去除标签后的帖子内容
     */
    public static String stripBbCode(String text) {
        // Whitespace is flattened first so that later non-greedy patterns, such as code blocks,
        // match across former line breaks. Tags are then removed or swapped for bracketed labels,
        // and trim runs last; for example, "[b]hi[/b]" becomes "hi".
        String res =
                text.replaceAll("\\\\s*|\\t|\\r|\\n", " ")
                        .replaceAll("\\[/?(?i)(u|i|b|email|url)]", "")
                        .replaceAll("\\[/?(?i)(email|url|face|size|color)=?.*?]", "")
                        .replaceAll("\\[(?i)em[a-c]?[0-9]{0,2}]", "[表情]")
                        .replaceAll("\\[(?i)upload=[0-9]{0,2}]\\[/upload]", "[附件]")
                        .replaceAll("\\[(?i)img=.*?]\\[/img]", "[图片]")
                        .replaceAll("\\[(?i)swf=.*?]\\[/swf]", "[视频]")
                        .replaceAll("\\[(?i)mp3=.*?]\\[/mp3]", "[音乐]")
                        .replaceAll("\\[(?i)code=.*?].*?\\[/code]", "[代码]")
                        .replaceAll("(\\u001b|\\\\r)\\[[0-9]{0,2}m", "")
                        .replaceAll("(\\u001b|\\\\r)\\[[0-9]{0,2};[0-9]{0,2}m", "")
                        .replace("通过『我邮2.0』发布", "")
                        .trim();
        // Only one trailing "--" is cut and the result is not trimmed again, so "text --" leaves
        // "text ".
        if (res.endsWith("--")) {
            res = res.substring(0, res.length() - 2);
        }
        return res;
    }

    /**
     * 格式化两位数字，不足两位的补零
     */
    public static String twoDigits(int value) {
        // Pads to at least two digits without truncating: 7 gives "07", 123 gives "123".
        return new DecimalFormat("00").format(value);
    }

    /**
     * timestamp is in Unix seconds. nowSecond counts seconds since local midnight, so a delta
     * below it means today and a delta below it plus 86400 means yesterday. For example, at 10:00
     * a post 3 hours old has delta 10800, which is under 36000, so it shows today's HH:mm. A
     * future timestamp gives a negative delta and the first label.
     */
    @SuppressLint("WrongConstant")
    public static String relativeTime(int timestamp) {
        Calendar now = Calendar.getInstance();
        int oldTimestamp = timestamp;
        int nowTimestamp = (int) (now.getTime().getTime() / 1000);

        int delta = nowTimestamp - oldTimestamp;

        int nowSecond =
                ((now.get(Calendar.HOUR_OF_DAY) * 60) + now.get(Calendar.MINUTE)) * 60
                        + now.get(Calendar.SECOND);
        SimpleDateFormat todayFormat = new SimpleDateFormat("HH:mm", Locale.US);
        SimpleDateFormat otherFormat = new SimpleDateFormat("MM月dd日", Locale.US);

        if (delta < 15) {
            return "刚刚";
        } else if (delta < 60) {
            return delta + " 秒前";
        } else if (delta < 60 * 60) {
            return delta / 60 + " 分钟前";
        } else if (delta < nowSecond) {
            // 今天
            return "今天 " + todayFormat.format(new Date(timestamp * 1000L));
        } else if (delta < nowSecond + 86400) {
            // 24~48小时前
            return "昨天 " + todayFormat.format(new Date(timestamp * 1000L));
        } else {
            return otherFormat.format(new Date(timestamp * 1000L));
        }
    }
}
