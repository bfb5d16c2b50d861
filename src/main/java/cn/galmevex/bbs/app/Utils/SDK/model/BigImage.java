/*
 * Plain record with public fields and no accessors; size and lastviewtime default to zero.
 */
package cn.galmevex.bbs.app.Utils.SDK.model;

public class BigImage {
	public String url;
	public String path;
	public long size;
	public long lastviewtime;
}
