/*
 * Holds one set of articles together with like data: the main article list, a second list of liked
 * articles, a like count, collect and liked flags, and pagination. Each field is read and written
 * only through plain accessors, none of which checks its value. Until a setter runs, the lists and
 * pagination stay null and the count and flags stay zero or false.
 */
package cn.galmevex.bbs.app.Utils.SDK.model;

import java.util.List;

public class Threads {
	private List<Article> article;
	private List<Article> like_articles;
	/**
	 * Stored apart from like_articles, and nothing here keeps it equal to that list's size.
	 */
	private int like_sum;
	private boolean collect;
	private boolean is_liked;

	public List<Article> getArticle() {
		return article;
	}

	public List<Article> getLike_articles() {
		return like_articles;
	}

	public int getLike_sum() {
		return like_sum;
	}

	public boolean isCollect() {
		return collect;
	}

	public boolean is_liked() {
		return is_liked;
	}

	public void setArticle(List<Article> article) {
		this.article = article;
	}

	public void setCollect(boolean collect) {
		this.collect = collect;
	}

	public void setIs_liked(boolean is_liked) {
		this.is_liked = is_liked;
	}

	public void setLike_articles(List<Article> like_articles) {
		this.like_articles = like_articles;
	}

	public void setLike_sum(int like_sum) {
		this.like_sum = like_sum;
	}

	private Pagination pagination;

	public Pagination getPagination() {
		return pagination;
	}

	public void setPagination(Pagination pagination) {
		this.pagination = pagination;
	}
}
