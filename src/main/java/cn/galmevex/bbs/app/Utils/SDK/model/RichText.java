/*
 * Bundles text fields (content, tempContent, contents with contentSequence, quote, qmd, source and
 * sourceLink) with a User, an Attachment and a list of Image entries. Image is a nested record
 * with int codes for type and source, and constants naming those codes.
 */
package cn.galmevex.bbs.app.Utils.SDK.model;

import java.util.List;

public class RichText {
	/**
	 * Static nested, so an Image can be created without a RichText instance.
	 */
	public static class Image{
		public String name;
		public String url;
		/**
		 * source and type are plain ints; nothing checks them against the constants below, and an
		 * Image left unset reads as TYPE_GIF and SR_ATT because both are zero.
		 */
		public int source;
		public int type;
		
		public static final int TYPE_GIF=0;
		public static final int TYPE_JPG=1;
		public static final int TYPE_PDF=2;
		public static final int TYPE_RAR=3;
		public static final int TYPE_ZIP=4;
		public static final int TYPE_APK=5;
		public static final int TYPE_OTHER=6;
		
		public static final int SR_ATT=0;
		public static final int SR_LINK=1;
	}
	
	private Attachment attachment;
	private String content;
	private List<Integer> contentSequence;
	private List<String> contents;
	/**
	 * The flag is stored apart from attachment, so it can be true while getAttachment returns
	 * null, or the reverse; check both.
	 */
	private boolean has_attachment;
	private List<Image> images;
	private String qmd;
	private String quote;
	private String source;
	private String sourceLink;
	private String tempContent;
	private User user;

	public Attachment getAttachment() {
		return attachment;
	}

	public String getContent() {
		return content;
	}

	public List<Integer> getContentSequence() {
		return contentSequence;
	}

	public List<String> getContents() {
		return contents;
	}

	public List<Image> getImages() {
		return images;
	}

	public String getQmd() {
		return qmd;
	}

	public String getQuote() {
		return quote;
	}

	public String getSource() {
		return source;
	}

	public String getSourceLink() {
		return sourceLink;
	}

	public String getTempContent() {
		return tempContent;
	}

	public User getUser() {
		return user;
	}

	public boolean isHas_attachment() {
		return has_attachment;
	}

	public void setAttachment(Attachment attachment) {
		this.attachment = attachment;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setContentSequence(List<Integer> contentSequence) {
		this.contentSequence = contentSequence;
	}

	public void setContents(List<String> contents) {
		this.contents = contents;
	}

	public void setHas_attachment(boolean has_attachment) {
		this.has_attachment = has_attachment;
	}

	public void setImages(List<Image> images) {
		this.images = images;
	}

	public void setQmd(String qmd) {
		this.qmd = qmd;
	}

	public void setQuote(String quote) {
		this.quote = quote;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public void setSourceLink(String sourceLink) {
		this.sourceLink = sourceLink;
	}

	public void setTempContent(String tempContent) {
		this.tempContent = tempContent;
	}

	public void setUser(User user) {
		this.user = user;
	}
}
