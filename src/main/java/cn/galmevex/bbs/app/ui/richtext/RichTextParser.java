/*
 * Turns raw article and mail text into a RichText. splitQuote separates the writer's body from the
 * quoted earlier post and drops known client signature lines. processRichText then runs
 * convertTags, linkifyUrls and buildImagesAndContents in that order, each rewriting rt.content for
 * the next. The last step cuts the HTML into text snippets and image or attachment entries, plus a
 * sequence list that says how they interleave. buildArticleQuote and buildMailQuote go the other
 * way, producing the quote header and excerpt placed into a new reply.
 */
package cn.galmevex.bbs.app.ui.richtext;

import android.util.Pair;

import cn.galmevex.bbs.app.base.App;
import cn.galmevex.bbs.net.model.Article;
import cn.galmevex.bbs.net.model.File;
import cn.galmevex.bbs.net.model.Mail;
import cn.galmevex.bbs.net.model.RichText;
import cn.galmevex.bbs.net.model.RichText.Image;
import cn.galmevex.bbs.net.model.User;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 富文本解析器
 * 包括大作、邮件的引用拆分与内容解析
 */
public class RichTextParser {

    /**
     * Client signature lines. A line that matches one of these in full is dropped from both body
     * and quote by splitQuote. Matching is case-sensitive, so the last pattern matches upper-case
     * tags only.
     */
    private static List<Pattern> urlPatterns = new ArrayList<>();

    static {
        urlPatterns.add(Pattern.compile("来自\\[url=(http://m\\.forum\\.example)]「(北邮人论坛手机版)」\\[/url]"));
        urlPatterns.add(Pattern.compile("\\[url=(http://client-one\\.example)]通过『(我邮)2\\.0』发布\\[/url]"));
        urlPatterns.add(Pattern.compile("\\[url=(http://client-two\\.example)]发自「(贵邮)」\\[/url]"));
        urlPatterns.add(Pattern.compile("\\[url=(http://client-three\\.example)]发自「(贵邮)」\\[/url]"));
        urlPatterns.add(Pattern.compile("\\[url=(http://itunes\\.apple\\.com/app/ibyr/id918911325)]发自〖(iBYR)-iOS客户端〗\\[/url]"));
        urlPatterns.add(Pattern.compile("\\[url=(https://itunes\\.apple\\.com/us/app/jia-you/id736043107.*?)]发自「(佳邮)」\\[/url]"));
        urlPatterns.add(Pattern.compile("\\[url=(http://android\\.myapp\\.com/myapp/detail\\.htm\\?apkName=com\\.aiyou)].*?(爱邮).*?\\[/url]"));
        urlPatterns.add(Pattern.compile("\\[URL=(http://t\\.cn/zOoz2sm)](iPhone客户端)1\\.3发布\\[/URL]"));
    }

    /**
     * For non-subject articles, the segment after the last "\n--\n" is dropped:
     * "a\n--\nb\n--\nsig" becomes "a\n--\nb", while text without the separator is kept whole.
     */
    private static Pair<String, String> splitQuote(String content, boolean isSubject) {
        String process = content;
        if (!isSubject) {
            StringBuilder builder = new StringBuilder();
            String[] parts = process.split("\n--\n");
            builder.append(parts[0]);
            if (parts.length > 1) {
                for (int i = 1; i < parts.length - 1; ++i) {
                    builder.append("\n--\n").append(parts[i]);
                }
            }
            process = builder.toString();
        }

        String[] lines = process.split("\n");
        StringBuilder body = new StringBuilder();
        StringBuilder quote = new StringBuilder();

        Pattern quotePrefixPattern = Pattern.compile("【 在 (.*?) 的大作中提到: 】");
        boolean isQuote = false, isBody = false;

        // A line matching the quote header starts the quote, and ": " lines after it join the
        // quote. If visible body text came before the header (isBody), every later non-signature
        // line also goes to the quote. If the quote came first, later plain lines return to the
        // body. Example: "thanks\n【 在 x 的大作中提到: 】\n: hi\nmore" gives body "thanks" and a quote
        // holding the three later lines.
        for (String line : lines) {
            if (quotePrefixPattern.matcher(line).find()) {
                quote.append(line).append("\n");
                isQuote = true;
            } else if ((isQuote && line.startsWith(": ")) || (isQuote && isBody && !matchesKnownSignature(line))) {
                quote.append(line).append("\n");
            } else if (!matchesKnownSignature(line)) {
                body.append(line).append("\n");
                if (!isQuote && !line.trim().isEmpty()) {//在引用前的文本被判定为正文
                    isBody = true;
                }
            }
        }

        String bodyString = body.toString().trim();
        String quoteString = quote.toString().trim();

        // A single trailing colon is removed from the body.
        if (bodyString.endsWith(":")) {
            bodyString = bodyString.substring(0, bodyString.length() - 1);
        }

        return Pair.create(bodyString, quoteString.trim());
    }

    private static boolean matchesKnownSignature(String line) {
        for (Pattern pattern : urlPatterns) {
            if (pattern.matcher(line).matches())
                return true;
        }
        return false;
    }

    /**
     * The order matters. convertTags escapes '<' and '"' before it emits HTML, linkifyUrls needs
     * "[url=" tags still in bracket form, and buildImagesAndContents needs the upload and img
     * tags, which neither earlier step converts.
     */
    private static RichText processRichText(RichText rt) {
        convertTags(rt);
        linkifyUrls(rt);
        buildImagesAndContents(rt);

        rt.onProcessFinish();
        return rt;
    }

    /**
     * Example: content with five non-blank lines gives the header, three ": " lines and a final ":
     * ..................." line. Blank lines are skipped but still count toward the three. A line
     * over 150 characters is cut to its first 80 plus "...". A null user yields an empty quote.
     */
    private static String buildQuote(User user, String content, String type) {
        if (user == null)
            return "";
        if (content == null)
            content = "";
        String[] lines = content.split("\n");
        StringBuilder builder = new StringBuilder();
        builder.append("【 在 ")
                .append(user.id)
                .append(" (").append(user.username)
                .append(") 的").append(type).append("中提到: 】\n");
        int i;
        for (i = 0; i < 3 && i < lines.length; i++) {
            if (lines[i].trim().isEmpty()) {
                continue;
            }
            int maxLen = 150;
            int showLen = 80;
            if (lines[i].length() > maxLen) {
                builder.append(": ").append(lines[i].substring(0, showLen)).append("...\n");
            } else {
                builder.append(": ").append(lines[i]).append("\n");
            }
        }
        // i stops at 3 or at the line count, so the dotted line appears only when lines exist
        // beyond the third.
        if (i < lines.length) {
            builder.append(": ...................");
        }
        return builder.toString().trim();
    }

    /**
     * Replaces content with the body and stores the quote separately, so the rich text is built
     * from the body only. A null article is ignored.
     */
    public static void parseArticle(Article a) {
        if (a == null)
            return;
        Pair<String, String> pair = splitQuote(a.content, a.isSubject);
        a.content = pair.first;
        a.quote = pair.second;
        a.richText = processRichText(new RichText(a.content, a.attachment));
    }

    public static void parseMail(Mail m) {
        if (m == null)
            return;
        // Mails are always treated as subjects, so no "\n--\n" segment is cut.
        Pair<String, String> pair = splitQuote(m.content, true);
        m.content = pair.first;
        m.quote = pair.second;
        m.richText = processRichText(new RichText(m.content, m.attachment));
    }

    public static String buildArticleQuote(Article a) {
        if (a == null)
            return "";
        return buildQuote(a.user, a.content, "大作");
    }

    public static String buildMailQuote(Mail m) {
        if (m == null)
            return "";
        return buildQuote(m.user, m.content, "来信");
    }

    /**
     * Every attachment without its own "[upload=n][/upload]" placeholder (n counting from 1) gets
     * one appended at the end, so that every attachment is shown later. Placeholders already in
     * the text keep their position.
     */
    private static void convertTags(RichText rt) {
        String text = rt.content;

        if (rt.attachment.file.size() > 0) {
            StringBuilder builder = new StringBuilder(text);
            for (int i = 0; i < rt.attachment.file.size(); ++i) {
                if (!builder.toString().contains("[upload=" + (i + 1) + "][/upload]")) {
                    builder.append("[upload=")
                            .append(i + 1).append("]")
                            .append("[/upload]");
                }
            }
            text = builder.toString();
        }

        // Newlines become "<br/>" before the tag rules run; because '.' does not match a line
        // break, this lets a tag pair that spans lines still convert. The inline (?i) makes tag
        // names case-insensitive. Color takes exactly seven characters, and face and size tags are
        // removed while keeping their inner text.
        rt.content = text
                .replaceAll("<", "&#60;")
                .replaceAll("\"", "&#34;")
                .replaceAll("\n", "<br/>")
                .replaceAll("\\[(?i)b](.*?)\\[/b]", "<b>$1</b>")
                .replaceAll("\\[(?i)i](.*?)\\[/i]", "<i>$1</i>")
                .replaceAll("\\[(?i)u](.*?)\\[/u]", "<u>$1</u>")
                .replaceAll("\\[(?i)color=(.{7})](.*?)\\[/color]", "<font color=\"$1\">$2</font>")
                .replaceAll("\\[(?i)face=.*?](.*?)\\[/face]", "$1")
                .replaceAll("\\[(?i)size=([0-9]*?)](.*?)\\[/size]", "$2");
    }

    /**
     * A bare http or https address is wrapped in an anchor unless the character before it is '=',
     * which leaves addresses inside "[url=...]" and "[img=...]" tags alone. Skipped matches are
     * carried over by the next appendReplacement or appendTail. The address is appended directly
     * rather than through the replacement string, so '$' or backslashes in it are not read as
     * group references.
     */
    private static void linkifyUrls(RichText rt) {
        String internal = "[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]";
        String original = "https?://" + internal;
        Pattern pattern = Pattern.compile(original);
        Matcher matcher = pattern.matcher(rt.content);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            if (matcher.start() != 0 && rt.content.charAt(matcher.start() - 1) == '=')
                continue;
            matcher.appendReplacement(sb, "");
            sb.append("<a target=\"_blank\" href=\"").append(matcher.group()).append("\">").append(matcher.group()).append("</a>");
        }
        matcher.appendTail(sb);
        rt.content = sb.toString().replaceAll("\\[(?i)url=(.*?)](.*?)\\[/url]", "<a target=\"_blank\" href=\"$1\">$2</a>");
    }

    /**
     * Walks upload placeholders 1 to 20 and img tags in order. Text between matches becomes a
     * content entry with one leading and one trailing "<br/>" removed. contentSequence records 0
     * for text and 1 for an image, so a renderer can interleave the two lists. Example: with one
     * attachment, "a<br/>[upload=1][/upload]<br/>b" yields contents ["a","b"], one image and
     * sequence [0,1,0].
     */
    private static void buildImagesAndContents(RichText rt) {
        String text = rt.content;
        List<Image> images = new ArrayList<>();
        List<String> contents = new ArrayList<>();
        List<Integer> contentSequence = new ArrayList<>();
        Matcher matcher = Pattern.compile("\\[upload=([1-9]|1\\d|20)]\\[/upload]|\\[img=(.*?)]\\[/img]").matcher(text);
        int pos = 0;
        // Marks attachments already shown, so a second placeholder for the same file adds neither
        // an image nor a sequence entry.
        int[] isDuplicated = new int[rt.attachment.file.size()];
        while (matcher.find()) {
            if (matcher.start() != 0) {
                String snippet = text.substring(pos, matcher.start());
                if (snippet.startsWith("<br/>"))
                    snippet = snippet.substring("<br/>".length(), snippet.length());
                if (snippet.endsWith("<br/>"))
                    snippet = snippet.substring(0, snippet.length() - "<br/>".length());
                if (!snippet.isEmpty()) {
                    contents.add(snippet);
                    contentSequence.add(0);
                }
            }
            if (matcher.group(1) != null) {
                // Requires an active account. Its token is appended to attachment URLs that do not
                // already carry one.
                String token = "?oauth_token=" + App.getInstance().getAccountManager().getActiveAccount().token;
                int fileIndex = Integer.parseInt(matcher.group(1)) - 1;
                // Placeholders numbered beyond the attachment list are skipped and leave no entry.
                if (fileIndex >= 0 && fileIndex < rt.attachment.file.size() && isDuplicated[fileIndex] == 0) {
                    File file = rt.attachment.file.get(fileIndex);
                    Image image = new Image();
                    // The /api path of the attachment URL is rewritten to /open before use.
                    image.url = file.url.replaceAll("http://bbs\\.forum\\.example/api", "http://bbs\\.forum\\.example/open");

                    // The type comes from the file extension, matched case-insensitively; any
                    // extension not listed gives TYPE_OTHER.
                    if (file.name.matches(".*?\\.((?i)gif)$")) {
                        image.type = Image.TYPE_GIF;
                    } else if (file.name.matches(".*?\\.((?i)jpg|jpeg|bmp|png)$")) {
                        image.type = Image.TYPE_JPG;
                    } else if (file.name.matches(".*?\\.((?i)pdf)$")) {
                        image.type = Image.TYPE_PDF;
                    } else if (file.name.matches(".*?\\.((?i)rar)$")) {
                        image.type = Image.TYPE_RAR;
                    } else if (file.name.matches(".*?\\.((?i)zip)$")) {
                        image.type = Image.TYPE_ZIP;
                    } else if (file.name.matches(".*?\\.((?i)apk)$")) {
                        image.type = Image.TYPE_APK;
                    } else {
                        image.type = Image.TYPE_OTHER;
                    }
                    if (!image.url.contains("?oauth_token="))
                        image.url += token;
                    image.source = Image.SR_ATT;
                    image.name = file.name;
                    images.add(image);
                    contentSequence.add(1);
                    isDuplicated[fileIndex] = 1;
                }
            } else {

                // Linked images are typed only as GIF or JPG by extension, and they carry no name
                // and no token.
                String realUrl = matcher.group(2);
                Image image = new Image();
                image.url = realUrl;
                if (realUrl.matches(".*?\\.((?i)gif$)")) {
                    image.type = Image.TYPE_GIF;
                } else {
                    image.type = Image.TYPE_JPG;
                }
                image.source = Image.SR_LINK;
                images.add(image);
                contentSequence.add(1);
            }
            pos = matcher.end();
        }
        // Text after the last match becomes the final content entry, with only its leading "<br/>"
        // trimmed.
        if (pos != text.length() + 1) {
            String snippet = text.substring(pos, text.length());
            if (snippet.startsWith("<br/>"))
                snippet = snippet.substring("<br/>".length(), snippet.length());
            if (!snippet.isEmpty()) {
                contents.add(snippet);
                contentSequence.add(0);
            }
        }
        // Reached only when nothing was added, for example with empty content. One text entry is
        // still stored so that the lists are never empty.
        if (contentSequence.size() == 0) {
            contents.add(text.trim());
            contentSequence.add(0);
        }
        rt.images = images;
        rt.contents = contents;
        rt.contentSequence = contentSequence;
    }
}
