/*
 * Holds one call record of name, number, time and type, read-only after construction and exposed
 * through getters.
 */
package com.wellatix.mode;

/**
 * @ClassName: Call_Log
 * @Description: 一条通话记录
 */
public class Call_Log {

	private int id;
	private String name;
	private String number;
	private String time;
	private String type;

	/** 新记录，id 由数据库生成 */
	public Call_Log(String name, String number, String time, String type) {
		// The id stays 0 for records built through this constructor alone.
		this.name = name;
		this.number = number;
		this.time = time;
		this.type = type;
	}

	/** 从数据库读出的记录 */
	public Call_Log(int id, String name, String number, String time, String type) {
		// Reuses the four-field constructor, then sets the stored id on top.
		this(name, number, time, type);
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getNumber() {
		return number;
	}

	public String getTime() {
		return time;
	}

	public String getType() {
		return type;
	}
}
