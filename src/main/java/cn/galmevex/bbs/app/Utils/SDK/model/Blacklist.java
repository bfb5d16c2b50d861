/*
 * Pairs a Pagination with a User list; both stay null until set, so callers should check before
 * iterating.
 */
package cn.galmevex.bbs.app.Utils.SDK.model;

import java.util.List;

public class Blacklist {
	private Pagination pagination;
	private List<User> user;
	
	public Pagination getPagination() {
		return pagination;
	}
	public List<User> getUser() {
		return user;
	}
	public void setPagination(Pagination pagination) {
		this.pagination = pagination;
	}
	public void setUser(List<User> user) {
		this.user = user;
	}
}
