/*
 * Represents one list entry that is either a section title or a value row. The one-argument
 * constructor sets type to TYPE_TITLE and fills only className. The five-argument constructor sets
 * TYPE_VALUE and all value fields. Fields left unset stay empty strings.
 */
package com.rallevio.korea100.bean;

public class Korea100Vo{
	public static String TYPE_TITLE = "TYPE_TITLE";
	public static String TYPE_VALUE = "TYPE_VALUE";
	
	public String type = "";
	public String className = "";
	public String keystatName = "";
	public String dataValue = "";
	public String cycle = "";
	public String unitName = "";
	
	public Korea100Vo(String className) {
		type = TYPE_TITLE;
		this.className = className;
	}
	
	public Korea100Vo(String className, String keystatName, String dataValue, String cycle, String unitName) {
		type = TYPE_VALUE;
		this.className = className;
		this.keystatName = keystatName;
		this.dataValue = dataValue;
		this.cycle = cycle;
		this.unitName = unitName;
	}
}
