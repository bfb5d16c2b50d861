/*
 * Serves both as a single item and as a container of items: the item fields cover board_name,
 * title, user, time, id, group_id, reply_id, pos, index and the read flag, while article and
 * pagination let one Refer hold a paged list of further Refer objects. The same class also carries
 * description, enable and new_count. No method does more than read or write one field.
 */
package cn.galmevex.bbs.app.Utils.SDK.model;

import java.util.List;

public class Refer {
	/**
	 * Elements are Refer objects too, so each item also has its own article and pagination fields,
	 * which stay null unless set.
	 */
	private List<Refer> article;
	private String board_name;
	private String description;
	private boolean enable;
	private int group_id;
	private int id;
	private int index;
	private boolean is_read;
	private int new_count;
	private Pagination pagination;
	private int pos;
	private int reply_id;
	private int time;
	private String title;
	private User user;
	public List<Refer> getArticle() {
		return article;
	}
	public String getBoard_name() {
		return board_name;
	}
	public String getDescription() {
		return description;
	}
	public int getGroup_id() {
		return group_id;
	}
	public int getId() {
		return id;
	}
	public int getIndex() {
		return index;
	}
	public int getNew_count() {
		return new_count;
	}
	public Pagination getPagination() {
		return pagination;
	}
	public int getPos() {
		return pos;
	}
	public int getReply_id() {
		return reply_id;
	}
	public int getTime() {
		return time;
	}
	public String getTitle() {
		return title;
	}
	public User getUser() {
		return user;
	}
	/**
	 * Boolean fields are read through is-prefixed getters, so is_read becomes isIs_read.
	 */
	public boolean isEnable() {
		return enable;
	}
	public boolean isIs_read() {
		return is_read;
	}
	public void setArticle(List<Refer> article) {
		this.article = article;
	}
	public void setBoard_name(String board_name) {
		this.board_name = board_name;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public void setEnable(boolean enable) {
		this.enable = enable;
	}
	public void setGroup_id(int group_id) {
		this.group_id = group_id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setIndex(int index) {
		this.index = index;
	}
	public void setIs_read(boolean is_read) {
		this.is_read = is_read;
	}
	public void setNew_count(int new_count) {
		this.new_count = new_count;
	}
	public void setPagination(Pagination pagination) {
		this.pagination = pagination;
	}
	public void setPos(int pos) {
		this.pos = pos;
	}
	public void setReply_id(int reply_id) {
		this.reply_id = reply_id;
	}
	public void setTime(int time) {
		this.time = time;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setUser(User user) {
		this.user = user;
	}
	
	
}
