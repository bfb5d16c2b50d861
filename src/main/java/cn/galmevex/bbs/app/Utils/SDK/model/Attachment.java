/*
 * Holds a File list with remain_count (an int) and remain_space (kept as a String); getFile
 * returns the stored list itself, so edits to it change this object.
 */
package cn.galmevex.bbs.app.Utils.SDK.model;

import java.util.List;

public class Attachment {
	private List<File> file;
	private int remain_count;
	private String remain_space;
	public List<File> getFile() {
		return file;
	}
	public int getRemain_count() {
		return remain_count;
	}
	public String getRemain_space() {
		return remain_space;
	}
	public void setFile(List<File> file) {
		this.file = file;
	}
	public void setRemain_count(int remain_count) {
		this.remain_count = remain_count;
	}
	public void setRemain_space(String remain_space) {
		this.remain_space = remain_space;
	}
}
