/*
 * Stores and reads call-log rows in the Call_Log table through one SQLiteDatabase that the
 * constructor opens and every method shares. Write methods go through execSQL and return 1 on
 * success or 0 when an SQLException is caught, while reads use rawQuery with the id column aliased
 * as _id.
 */
package com.wellatix.dao.impl;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.wellatix.dao.Call_LogDao;
import com.wellatix.mode.Call_Log;
import com.wellatix.util.DbHelper;

import java.util.ArrayList;
import java.util.List;

public class Call_LogDaoImple implements  Call_LogDao{
	
	private DbHelper dbhelper;
	private SQLiteDatabase db;	
	private static final String TABLE_NAME = "Call_Log";
	
	public Call_LogDaoImple(Context context){
		dbhelper = new DbHelper(context);
		// The handle is opened once here and kept for the object's lifetime; no method here closes
		// it.
		db = dbhelper.getReadableDatabase();
	}
 
	// 添加一名通话者信息到数据库
	@Override
	public int addContact(Call_Log call_log) {		
		int i = 1;
		// The four getter values bind to the ? placeholders in column order, so quotes inside a
		// name or number cannot break the statement.
		String sql = "insert into Call_Log(name,number,time,type) values (?,?,?,?)";
		try{
		db.execSQL(sql,new Object[]{call_log.getName(),call_log.getNumber(),call_log.getTime(),call_log.getType()});
    	}catch(SQLException e){
    		i = 0;
    		e.printStackTrace();
    	}
		return i;
	}
 
	// 遍历数据库中的所有通话者信息
	@Override
	public List<Call_Log> findAll() {  
		List<Call_Log> contactList = new ArrayList<Call_Log>(); 
		// Ordering by id descending puts the newest rows first; the cursor is read to the end and
		// closed, so an empty table yields an empty list.
		String sql = "select id as _id,name,number,time,type from Call_Log order by id desc";
		Cursor cursor = db.rawQuery(sql, null);
		while(cursor.moveToNext()){
			int id = cursor.getInt(cursor.getColumnIndex("_id"));
			String name = cursor.getString(cursor.getColumnIndex("name"));
			String number = cursor.getString(cursor.getColumnIndex("number"));
			String time = cursor.getString(cursor.getColumnIndex("time"));
			String type = cursor.getString(cursor.getColumnIndex("type"));
			Call_Log call_log = new Call_Log(id,name,number,time,type);
			contactList.add(call_log);
		}
		cursor.close();
		return contactList;  
	}
 
	// 遍历数据库中的所有通话者信息（带索引）
	@Override
	public Cursor findContact() {
		String sql = "select id as _id,name,phone,relationship from Call_Log";
		// The cursor is returned still open, so the caller has to close it.
		return db.rawQuery(sql, null);
	}

	// 删除数据库中的一条联系人
	@Override
	public int deleteContact(int id) {
		int i = 1;
		String sql = "DELETE FROM Call_Log WHERE id="+id;
		try{
		db.execSQL(sql);
    	}catch(SQLException e){
    		i = 0;
    		e.printStackTrace();
    	}
		return i;
	}

	//遍历数据库获取返回id
	@Override
	public int findbyid(String phone_number) {
		// Stays 0 when no row has the number; with several matches only the first row returned is
		// used.
		int id = 0;
		String sql = "select id as _id from Call_Log where number=?";
		Cursor cursor = db.rawQuery(sql, new String[]{phone_number});
		if(cursor.moveToNext()){
			id = cursor.getInt(cursor.getColumnIndex("_id"));
		}
		cursor.close();
		return id;
	}
}
