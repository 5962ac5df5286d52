/*
 * Carries one contact for the sorted list, namely name, number, id, sort letters, type and uri,
 * each with a plain getter and setter and no checks.
 */
package com.wellatix.mode;

import java.io.Serializable;

/**
 * @ClassName: SortModel
 * @Description: 通讯录列表中的一个联系人（带拼音首字母）
 */
public class SortModel implements Serializable {

	private String name;
	private String book_number;
	private int book_id;
	/**
	 * SortAdapter reads its first character to group and head rows, so it needs at least one
	 * character before the contact is shown.
	 */
	private String sortLetters;
	private String type;
	private String uri;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getBook_number() {
		return book_number;
	}

	public void setBook_number(String book_number) {
		this.book_number = book_number;
	}

	public int getBook_id() {
		return book_id;
	}

	public void setBook_id(int book_id) {
		this.book_id = book_id;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}
}
