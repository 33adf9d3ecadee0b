/*
 * SQLite helper for the yoga.db database, version 1. When the database file is first created,
 * onCreate builds the course, cpose, pose and step tables and then passes the same open handle to
 * CourseHandlerDB to fill them. onUpgrade only sets a flag and changes no schema. fixSQLchars is a
 * static helper for escaping text before it is put into SQL.
 */
package com.melnetia.yogatrainer2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class DatabaseHelper extends SQLiteOpenHelper{
	private boolean isUpgraded=false;
	DatabaseHelper(Context context) {
		// Null means the default cursor factory. Raising the version number from 1 would route
		// existing databases to onUpgrade instead of onCreate.
		super(context,"yoga.db",null,1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		isUpgraded=true;
		// The tables must exist before LoadDB runs, because the loader writes into them through
		// the same db.
		createTables(db);
		LoadDB(db);
	}
	
	private void createTables(SQLiteDatabase db)
	{
	  db.execSQL("CREATE TABLE course ("
	  			+"_id INTEGER PRIMARY KEY AUTOINCREMENT,"
	  			+"filename TEXT,"
	  			+"name TEXT,"
	  			+"description TEXT,"
	  			+"isSequence INTEGER DEFAULT 0" 
	  			+");");
	  // cpose rows link a pose to a course through pose_id and course_id, with their own duration
	  // and ordernum.
	  db.execSQL("CREATE TABLE cpose ("
	  			+"_id INTEGER PRIMARY KEY AUTOINCREMENT,"
	  			+"pose_id INTEGER,"
	  			+"course_id INTEGER,"
	  			+"filename TEXT,"
	  			+"duration INTEGER DEFAULT -1,"
	  			+"ordernum INTEGEER DEFAULT 9999" 
	  			+");");	  
	  db.execSQL("CREATE TABLE pose ("
			+"_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+"filename TEXT,"
			+"englishName TEXT,"
			+"hindiName TEXT,"
			+"family TEXT,"
			+"difficulty INTEGER DEFAULT 0,"
			+"duration INTEGER DEFAULT -1,"
			+"photoFilename TEXT,"
			+"soundFilename TEXT,"
			+"videoFilename TEXT,"
			+"voiceFilename TEXT"
			+");");	
	  db.execSQL("CREATE TABLE step ("
	    	+"_id INTEGER PRIMARY KEY AUTOINCREMENT,"
	    	+"pose_id INTEGER,"
	    	+"name TEXT,"
	    	+"photoFileName TEXT,"
	    	+"instruction TEXT,"
	    	+"ordernum INTEGEER DEFAULT 9999" 
	    	+");");	
	}
	
	private void LoadDB(SQLiteDatabase db)
	{
	    // load the courses
		new CourseHandlerDB(db);		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if(isUpgraded==false)
		{
			isUpgraded=true;
		}
	}
	
	public static String fixSQLchars(String data)
	{
		if(data!=null)
		{			
			// Backslashes are doubled first so that the backslashes added by the later
			// replacements are not doubled again. For example, it's_a becomes it''s\_a.
			data=data.replace("\\","\\\\");
			data=data.replace("'","''");
			data=data.replace("\"", "\\\"");
			data=data.replace("_","\\_");
			data=data.replace(".","\\.");
			data=data.replace("%", "\\%");			
		}
		return data;
	}
}
