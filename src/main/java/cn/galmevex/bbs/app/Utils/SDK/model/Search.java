/*
 * Result holder pairing a list of Article matches and a Pagination with lists of section names and
 * Board entries.
 */
package cn.galmevex.bbs.app.Utils.SDK.model;

import java.util.ArrayList;
import java.util.List;

public class Search {
	private List<Article> article;
	private Pagination pagination;
	/**
	 * section and board start as empty lists, so their getters return non-null unless a setter is
	 * given null; article and pagination start null.
	 */
	private List<String> section=new ArrayList<String>();
	private List<Board> board=new ArrayList<Board>();
	
	public List<Article> getArticle() {
		return article;
	}
	public List<Board> getBoard() {
		return board;
	}
	public Pagination getPagination() {
		return pagination;
	}
	public List<String> getSection() {
		return section;
	}
	public void setArticle(List<Article> article) {
		this.article = article;
	}
	public void setBoard(List<Board> board) {
		this.board = board;
	}
	public void setPagination(Pagination pagination) {
		this.pagination = pagination;
	}
	public void setSection(List<String> section) {
		this.section = section;
	}
	
	
}
