package com.wellatix.dao;

import android.database.Cursor;

import com.wellatix.mode.Call_Log;

import java.util.List;

/**
 * Call-log storage contract. Call_LogDaoImple returns 1 or 0 from its write methods to
 * signal success or failure.
 */
public interface Call_LogDao {
	
	int addContact(Call_Log history);
	
	List<Call_Log> findAll();
	
	Cursor findContact();
	
	int deleteContact(int id);
	
	int findbyid(String phone_number);
	
}
