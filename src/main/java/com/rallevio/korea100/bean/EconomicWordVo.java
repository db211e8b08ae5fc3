/*
 * Pairs a word with its content text, plus an expand flag that starts false.
 */
package com.rallevio.korea100.bean;

public class EconomicWordVo {
	public boolean isExpand = false;
	public String word;
	public String content;

	public EconomicWordVo(String word, String content) {
		this.word = word;
		this.content = content;
	}
}
