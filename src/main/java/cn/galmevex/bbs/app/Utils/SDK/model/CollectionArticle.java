/*
 * One entry in a Collection: a title, bname, gid, num, two int time fields and a User.
 */
package cn.galmevex.bbs.app.Utils.SDK.model;

public class CollectionArticle {
	private String bname;
	/**
	 * createdTime and postTime are ints while gid is a long; any of them left unset reads as zero,
	 * which callers cannot tell from a real zero.
	 */
	private int createdTime;
	private long gid;
	private int num;
	private int postTime;
	private String title;
	private User user;
	
	public String getBname() {
		return bname;
	}
	public int getCreatedTime() {
		return createdTime;
	}
	public long getGid() {
		return gid;
	}
	public int getNum() {
		return num;
	}
	public int getPostTime() {
		return postTime;
	}
	public String getTitle() {
		return title;
	}
	public User getUser() {
		return user;
	}
	public void setBname(String bname) {
		this.bname = bname;
	}
	public void setCreatedTime(int createdTime) {
		this.createdTime = createdTime;
	}
	public void setGid(long gid) {
		this.gid = gid;
	}
	public void setNum(int num) {
		this.num = num;
	}
	public void setPostTime(int postTime) {
		this.postTime = postTime;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setUser(User user) {
		this.user = user;
	}
}
