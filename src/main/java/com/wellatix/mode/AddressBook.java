/*
 * Holds an internal contacts list as a count plus entries, each carrying an id, a full name and a
 * mobile number with a getter.
 */
package com.wellatix.mode;

import java.io.Serializable;
import java.util.List;

/**
 * @ClassName: AddressBook
 * @Description: 内部通讯录
 */
public class AddressBook implements Serializable {

	public int count;
	public List<AddressBook_Mode> address;

	/**
	 * A non-static inner class, so each entry holds a reference to an outer AddressBook.
	 */
	public class AddressBook_Mode implements Serializable {
		public int id;
		public String fullname;
		public String mobile;

		public int getId() {
			return id;
		}

		public String getFullname() {
			return fullname;
		}

		public String getMobile() {
			return mobile;
		}
	}
}
