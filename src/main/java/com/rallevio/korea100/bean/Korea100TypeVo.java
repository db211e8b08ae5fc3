/*
 * Pairs a class name with a count of its sub-items.
 */
package com.rallevio.korea100.bean;

public class Korea100TypeVo{
	public String className = "";
	public int subItemCount;
	
	public Korea100TypeVo(String className, int subItemCount) {
		this.className = className;
		this.subItemCount = subItemCount;
	}
}
