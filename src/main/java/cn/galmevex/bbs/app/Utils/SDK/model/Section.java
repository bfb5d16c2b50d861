/*
 * Node of a section tree: a Section holds its Board list, child Section objects and the names in
 * sub_section, plus its own name, description, parent name and an is_root flag.
 */
package cn.galmevex.bbs.app.Utils.SDK.model;

import java.util.List;

public class Section {
	private List<Board> board;
	private String description;
	private boolean is_root;
	private String name;
	private String parent;
	private List<Section> section;
	/**
	 * section_count is a separate stored int; nothing here derives it from the size of the section
	 * list or the sub_section array.
	 */
	private int section_count;
	private String[] sub_section;
	public List<Board> getBoard() {
		return board;
	}
	public String getDescription() {
		return description;
	}
	public String getName() {
		return name;
	}
	public String getParent() {
		return parent;
	}
	public List<Section> getSection() {
		return section;
	}
	public int getSection_count() {
		return section_count;
	}
	/**
	 * Returns the stored array itself, so writes into it change this Section.
	 */
	public String[] getSub_section() {
		return sub_section;
	}
	public boolean isIs_root() {
		return is_root;
	}
	public void setBoard(List<Board> board) {
		this.board = board;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public void setIs_root(boolean is_root) {
		this.is_root = is_root;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setParent(String parent) {
		this.parent = parent;
	}
	public void setSection(List<Section> section) {
		this.section = section;
	}
	public void setSection_count(int section_count) {
		this.section_count = section_count;
	}
	public void setSub_section(String[] sub_section) {
		this.sub_section = sub_section;
	}
	
}
