/*
 * Loads courses, sequences and poses from the SQLite database through the shared DatabaseHelper
 * and keeps each list cached until its dirty flag is set. Each getter rebuilds its list on the
 * first call while the flag is true, then clears the flag so later calls return the same list
 * object. The add, edit and delete methods for sequences write straight to the course table and
 * mark only the sequence cache dirty. Lookups by id, file name, search phrase or at random either
 * scan a loaded cache or fall back to a one-off query, opening and closing a database handle
 * around each query.
 */
package com.melnetia.yogatrainer2;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class Package {
	
	private DatabaseHelper mOpenHelper;
	private List<Course> Courses;
	private List<Course> Sequences;
	private List<Pose> Poses;
	/**
	 * All three flags start true, so the first getter call always queries; only addSequence,
	 * editSequence and deleteSequence set a flag back, and only the sequence flag.
	 */
	private boolean isCoursesDirty = true;
	private boolean isSequencesDirty = true;
	private boolean isPosesDirty = true;
	
	public Package(DatabaseHelper helper) {
		mOpenHelper = helper;
		Courses = null;
		Poses = null;
	}
	
	public List<Course> getCourses() {
		if (isCoursesDirty) {
			// A fresh list replaces the old one rather than being cleared, so lists handed out
			// earlier keep their old contents.
			Courses = new ArrayList<Course>();
	        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
	        Cursor c = db.rawQuery("SELECT _id, filename, name, description from course WHERE isSequence = 0 Order By name",null);
	        while (c.moveToNext()) {
	        	// Columns are read by position, so the order must match the SELECT; these rows are
	        	// never sequences, hence the false flag.
	        	Courses.add(new Course(c.getInt(0), c.getString(1), c.getString(2), c.getString(3), false, mOpenHelper));
	        }
	    	c.close();
	    	db.close();
	    	isCoursesDirty = false;
		}
		return Courses;
	}
	
	public List<Course> getSequences() {
		if (isSequencesDirty) {
			Sequences = new ArrayList<Course>();
	        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
	        // Sequences have no file name and no ORDER BY, so they come back in whatever order
	        // SQLite returns.
	        Cursor c = db.rawQuery("SELECT _id, name, description from course WHERE isSequence = 1",null);
	        while (c.moveToNext()) {
	        	Sequences.add(new Course(c.getInt(0), null, c.getString(1), c.getString(2), true, mOpenHelper));
	        }
	    	c.close();
	    	db.close();
	    	isSequencesDirty = false;
		}
		return Sequences;
	}
	
	public Course addSequence(String name) {
		String description = "";
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		String[] values = {name, description};
		// Both values are bound as parameters, and the new row is flagged as a sequence with an
		// empty description.
		db.execSQL("INSERT INTO course (name,description,isSequence) VALUES (?,?,1);", values);
		
		// last_insert_rowid() is read on the same connection before it is closed, because the
		// value belongs to that connection; the returned Course carries this id so the caller need
		// not reload the list.
		Cursor c = db.rawQuery("SELECT last_insert_rowid()",null);
		c.moveToFirst();
        int course_id = c.getInt(0);
        c.close();
		db.close();
		isSequencesDirty = true;
		
		return new Course(course_id, null, name, description, true, mOpenHelper);
	}
	
	public void editSequence(int course_id, String name) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		String[] values = {name};
        // The name is bound but the id is concatenated; the isSequence = 1 condition means a
        // regular course id leaves every row untouched.
        db.execSQL("UPDATE course SET name = ? WHERE _id = " + course_id + " and isSequence = 1;",values);
		
		db.close();
		isSequencesDirty = true;
	}
	
	public void deleteSequence(int course_id) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		// Rows that are not sequences never match, so passing a regular course id deletes nothing.
		db.execSQL("DELETE FROM course WHERE _id = " + course_id + " and isSequence = 1;");
		
		db.close();
		isSequencesDirty = true;
	}
	
	public List<Pose> getPoses() {
		if (isPosesDirty) {
			Poses = new ArrayList<Pose>();
	        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
	        // Poses are sorted by family and then English name; PoseList indexes this list by
	        // clicked position, so this order is also the on-screen order.
	        Cursor c = db.rawQuery("SELECT filename, englishName, hindiName, family, difficulty, duration, photoFilename, soundFilename, videoFilename, voiceFilename from pose order by family, englishName",null);
	        while (c.moveToNext()) {
	        	Poses.add(new Pose(c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getInt(4), c.getInt(5), c.getString(6), c.getString(7), c.getString(8), c.getString(9),mOpenHelper));
	        }
	    	c.close();
	    	db.close();
	    	isPosesDirty = false;
		}
		return Poses;
	}
	
	public Course getCourseByID(int _id) {
		Course retC = null;
		
		// Once the courses are loaded, the lookup tries the cached list first. It holds no
		// sequences, so a miss still queries.
		if (!isCoursesDirty) {
			for (int i = 0;i < getCourses().size();i++) {
				if (getCourses().get(i)._id == _id) {
					return getCourses().get(i);
				}
			}
		}
		
		SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        // The fallback query finds sequences as well as courses and reads isSequence as zero or
        // non-zero; when no row matches, the result stays null.
        Cursor c = db.rawQuery("SELECT _id, filename, name, description, isSequence from course WHERE _id = " + _id,null);
        if (c.moveToFirst()) {
        	retC = new Course(c.getInt(0), c.getString(1), c.getString(2), c.getString(3), (c.getInt(4) != 0), mOpenHelper);
        }
        c.close();
        db.close();
        
    	return retC;
	}
	
	public Course getCourseByFileName(String filename) {
		Course retC = null;
		
		SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		String[] values = {filename};
        // Matches by file name over both kinds of course row, and no cache is consulted.
        Cursor c = db.rawQuery("SELECT _id, filename, name, description, isSequence from course WHERE filename = ?", values);
        if (c.moveToFirst()) {
        	retC = new Course(c.getInt(0), c.getString(1), c.getString(2), c.getString(3), (c.getInt(4) != 0), mOpenHelper);
        }
        c.close();
        db.close();
        
    	return retC;
	}
	
	public Pose getPoseByFileName(String filename) {
		Pose retP = null;
		
		// Once poses are loaded the cache is treated as complete: a file name not in it returns
		// null without querying the database.
		if (!isPosesDirty) {
			for (int i = 0;i < getPoses().size();i++) {
				if (getPoses().get(i).filename.equals(filename)) {
					return getPoses().get(i);
				}
			}
			return retP;
		}
		
		SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		String[] values = {filename};
        Cursor c = db.rawQuery("SELECT filename, englishName, hindiName, family, difficulty, duration, photoFilename, soundFilename, videoFilename, voiceFilename from pose WHERE filename = ?", values);
        if (c.moveToFirst()) {
        	retP = new Pose(c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getInt(4), c.getInt(5), c.getString(6), c.getString(7), c.getString(8), c.getString(9), mOpenHelper);
        }
        c.close();
        db.close();
        
    	return retP;
	}
	
	public List<Pose> findPoses(String searchPhrase) {
		List<Pose> retP;
		
		//make lower case
    	if (searchPhrase != null && !searchPhrase.equals("")) {
    		searchPhrase = searchPhrase.toLowerCase();
    	} else {
    		return getPoses();
    	}
    	
    	retP = new ArrayList<Pose>();
    	
		SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		
		//handle reserved LIKE pattern matching characters
		searchPhrase = DatabaseHelper.fixSQLchars(searchPhrase);
		
        // The phrase is spliced into both LIKE patterns with backslash declared as the escape
        // character, so it depends on fixSQLchars having escaped it; matches are sorted by English
        // name only, unlike getPoses.
        Cursor c = db.rawQuery("SELECT filename, englishName, hindiName, family, difficulty, duration, photoFilename, soundFilename, videoFilename, voiceFilename from pose where englishName like '%" + searchPhrase + "%' ESCAPE '\\' or hindiName like '%" + searchPhrase + "%' ESCAPE '\\' order by englishName", null);
                
        while (c.moveToNext()) {
        	retP.add(new Pose(c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getInt(4), c.getInt(5), c.getString(6), c.getString(7), c.getString(8), c.getString(9), mOpenHelper));
        }
        c.close();
        db.close();
        
    	return retP;
	}
	
	public Pose getRandomPose() {
		
		Random randomGenerator = new Random();
		
		Pose retP = null;
		// Without a loaded cache a row count picks a random offset: for a count of 10, nextInt
		// yields 0 to 9 and LIMIT 1 OFFSET that value returns one row. A count of 0 makes nextInt
		// throw IllegalArgumentException, so the table must hold at least one pose.
		if (isPosesDirty) { //hasn't loaded apparently so do it from the DB
	        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
	        Cursor c = db.rawQuery("SELECT count(*) from pose",null);
	        c.moveToFirst();
	        int size = c.getInt(0);
	        c.close();
	        int randomInt = randomGenerator.nextInt(size);
	        
	        c = db.rawQuery("SELECT filename, englishName, hindiName, family, difficulty, duration, photoFilename, soundFilename, videoFilename, voiceFilename from pose LIMIT 1 OFFSET " + randomInt,null);
	        if (c.moveToFirst()) {
	        	retP = new Pose(c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getInt(4), c.getInt(5), c.getString(6), c.getString(7), c.getString(8), c.getString(9), mOpenHelper);
	        }
	    	c.close();
	    	db.close();
		} else { // choose one from the array list
			
			// The cached path draws the same way from the list, which likewise must not be empty.
			int randomInt = randomGenerator.nextInt(getPoses().size());
			retP = getPoses().get(randomInt);
		}
		return retP;
	}
}
