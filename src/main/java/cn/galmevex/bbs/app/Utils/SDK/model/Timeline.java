/*
 * Carries an article list and its pagination through plain accessors with no checks; unlike
 * Threads, it holds no like or collect state.
 */
package cn.galmevex.bbs.app.Utils.SDK.model;

import java.util.List;

public class Timeline {
	private List<Article> article;
	private Pagination pagination;

	public List<Article> getArticle() {
		return article;
	}

	public Pagination getPagination() {
		return pagination;
	}

	public void setArticle(List<Article> article) {
		this.article = article;
	}

	public void setPagination(Pagination pagination) {
		this.pagination = pagination;
	}
}
