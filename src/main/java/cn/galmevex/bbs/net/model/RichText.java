/*
 * Holds a post's body split into text pieces and images. contentSequence gives their order.
 */
package cn.galmevex.bbs.net.model;

import java.util.List;

public class RichText {

    /**
     * These fields are transient, so both Gson and Java serialization skip them. They exist only
     * in memory, through the constructor.
     */
    public transient String content;
    public transient Attachment attachment;

    public RichText(String content, Attachment attachment) {
        this.content = content;
        this.attachment = attachment;
    }

    public List<String> contents;
    public List<Image> images;
    public List<Integer> contentSequence;

    public static class Image {
        public String url;
        public String name;

        public int source;
        public static final int SR_ATT = 0;
        public static final int SR_LINK = 1;

        public int type;
        public static final int TYPE_GIF = 0;
        public static final int TYPE_JPG = 1;
        public static final int TYPE_PDF = 2;
        public static final int TYPE_RAR = 3;
        public static final int TYPE_ZIP = 4;
        public static final int TYPE_APK = 5;
        public static final int TYPE_OTHER = 6;

        /**
         * This is true only for TYPE_GIF and TYPE_JPG. The PDF, archive, APK and other types count
         * as non-images.
         */
        public boolean isImage() {
            return type == TYPE_GIF || type == TYPE_JPG;
        }
    }

    /**
     * This drops the raw content and attachment after processing. From then on, only the split
     * lists hold the body.
     */
    public void onProcessFinish() {
        this.content = null;
        this.attachment = null;
    }

}
