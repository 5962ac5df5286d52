/*
 * Holds an external address book result: a count plus a list of Phone_Book_Mode entries, each one
 * contact with name, department, mobile, email and two integer fields.
 */
package com.wellatix.mode;

import java.io.Serializable;
import java.util.List;

/**
 * @ClassName: External_Phone_Book
 * @Description: 外部通讯录
 */
public class External_Phone_Book implements Serializable{
	
	public int count;
	public List<Phone_Book_Mode> address;
	
		public class Phone_Book_Mode implements Serializable {
			public int id;
			public String fullname;
			public String department;
			public String mobile;
			public String email;
			public int internal;
			public int admin_id;
		}
	

}
