/*
 * Node in a tree of favorites: each Favorite carries its own Board and Section lists plus
 * sub_favorite, a list of child Favorite objects, alongside description, level and position.
 */
package cn.galmevex.bbs.app.Utils.SDK.model;

import java.util.List;

public class Favorite {
	private List<Board> board;
	private String description;
	private int level;
	private int position;
	private List<Section> section;
	/**
	 * Children use the same type, so the tree can nest to any depth; level is set separately and
	 * nothing here keeps it matched to the nesting.
	 */
	private List<Favorite> sub_favorite;
	public List<Board> getBoard() {
		return board;
	}
	public String getDescription() {
		return description;
	}
	public int getLevel() {
		return level;
	}
	public int getPosition() {
		return position;
	}
	/**
	 * The section list is reached through getSections and setSections, plural, unlike the field
	 * name.
	 */
	public List<Section> getSections() {
		return section;
	}
	public List<Favorite> getSub_favorite() {
		return sub_favorite;
	}
	public void setBoard(List<Board> board) {
		this.board = board;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public void setLevel(int level) {
		this.level = level;
	}
	public void setPosition(int position) {
		this.position = position;
	}
	public void setSections(List<Section> section) {
		this.section = section;
	}
	public void setSub_favorite(List<Favorite> sub_favorite) {
		this.sub_favorite = sub_favorite;
	}
}
