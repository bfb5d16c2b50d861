/*
 * Describes one file entry as listed in Attachment: name, size, url and two thumbnail addresses,
 * all held as Strings, size included.
 */
package cn.galmevex.bbs.app.Utils.SDK.model;

/**
 * Shares its simple name with java.io.File, so a class that needs both must write one of them
 * fully qualified.
 */
public class File {
	private String name;
	private String size;
	private String thumbnail_middle;
	private String thumbnail_small;
	private String url;
	
	public String getName() {
		return name;
	}
	public String getSize() {
		return size;
	}
	public String getThumbnail_middle() {
		return thumbnail_middle;
	}
	public String getThumbnail_small() {
		return thumbnail_small;
	}
	public String getUrl() {
		return url;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setSize(String size) {
		this.size = size;
	}
	public void setThumbnail_middle(String thumbnail_middle) {
		this.thumbnail_middle = thumbnail_middle;
	}
	public void setThumbnail_small(String thumbnail_small) {
		this.thumbnail_small = thumbnail_small;
	}
	public void setUrl(String url) {
		this.url = url;
	}
}
