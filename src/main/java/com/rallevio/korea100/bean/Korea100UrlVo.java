/*
 * Holds one entry with paired Kr and En forms of its name and unit, type and typeEn, plus a URL;
 * every field starts as an empty string and the constructor sets all seven.
 */
package com.rallevio.korea100.bean;

public class Korea100UrlVo {
	public String type = "";
	public String typeEn = "";
	public String nameKr = "";
	public String nameEn = "";
	public String unitKr = "";
	public String unitEn = "";
	public String url = "";

	public Korea100UrlVo(String type, String typeEn, String nameKr, String nameEn, String unitKr, String unitEn, String url) {
		this.type = type;
		this.typeEn = typeEn;
		this.nameKr = nameKr;
		this.nameEn = nameEn;
		this.unitKr = unitKr;
		this.unitEn = unitEn;
		this.url = url;
	}
}
