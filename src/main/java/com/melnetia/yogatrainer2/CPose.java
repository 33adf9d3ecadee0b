/*
 * Holds one pose entry of a course: its cpose row id, filename, duration, owning Course and the id
 * of the pose row it refers to. getPose loads that Pose from the database on its first call and
 * caches it.
 */
package com.melnetia.yogatrainer2;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class CPose
{
	public int _id;
	public String filename;
	public int duration = -1;
	public Course parentCourse;
	private int pose_id;
	private Pose pose;
	private boolean isPoseDirty = true;
	private DatabaseHelper mOpenHelper;
	
	public CPose(int _id, String filename, int duration, Course parent, int pose_id, DatabaseHelper dbHelper)
	{
		this._id = _id;
		
		this.filename = filename;
		this.duration = duration;
		this.parentCourse = parent;
		this.mOpenHelper = dbHelper;
		this.pose_id = pose_id;
		
		pose = null;
	}
	
	public Pose getPose()
	{
		// Only the first call queries, because isPoseDirty is set nowhere else. Later calls return
		// the cached result, even when it is null because no pose row matched.
		if(isPoseDirty)
		{
			pose = null;
			
			SQLiteDatabase db = mOpenHelper.getReadableDatabase();
			Cursor c = db.rawQuery("SELECT filename, englishName, hindiName, family, difficulty, duration, photoFilename, soundFilename, videoFilename, voiceFilename from pose WHERE _id = " + this.pose_id, null);
				    		
    		if(c.moveToFirst())
			{
    			pose = new Pose(c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getInt(4), c.getInt(5), c.getString(6), c.getString(7), c.getString(8), c.getString(9), this.mOpenHelper);
			}
    		
    		c.close();
    		db.close();
    		
    		isPoseDirty = false;
		}
		
		return pose;
	}
	
	
}
