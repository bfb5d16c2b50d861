/*
 * Pairs a list of CollectionArticle items with a Pagination; both fields stay null until their
 * setters run, and getArticle returns the stored list reference, not a copy.
 */
package cn.galmevex.bbs.app.Utils.SDK.model;

import java.util.List;

public class Collection {
	private List<CollectionArticle> article;
	private Pagination pagination;
	
	public List<CollectionArticle> getArticle() {
		return article;
	}

	public Pagination getPagination() {
		return pagination;
	}

	public void setArticle(List<CollectionArticle> article) {
		this.article = article;
	}

	public void setPagination(Pagination pagination) {
		this.pagination = pagination;
	}
}
