/*
 * Empty public class with no fields, constructors or methods.
 */
package cn.galmevex.bbs.common.dialog.placeholder;

public class PlaceholderB {}
