/*
 * Represents a course or, when isSequence is set, an editable sequence, whose cpose rows are
 * loaded on demand into an ordered list of CPose. isCPosesDirty marks that list stale: getCPoses
 * reloads it, and the delete and add methods set it after writing. Lookups by id, next and
 * previous use the cached list, while getCposesSizeFast and getCPoseByID query the database
 * directly while it is stale.
 */
package com.melnetia.yogatrainer2;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class Course
{
	public int _id;
	public String filename;
	public String name;
	public String description;
	public boolean isSequence;
	public boolean isCPosesDirty = true;
	private int cposesSize;
	private boolean isCposesSizeDirty = true;
	private List<CPose> CPoses;
	private DatabaseHelper mOpenHelper;

	public Course(int course_id, String filename, String name, String description, boolean isSequence, DatabaseHelper dbHelper)
	{
		this._id = course_id;
		
		this.filename = filename;
		this.name = name;
		this.description = description;
		this.isSequence = isSequence;
		
		CPoses = null;
		this.mOpenHelper = dbHelper;
	}
	
	/**
	 * Counts rows in SQL when the list is stale, which avoids loading every CPose. The result is
	 * cached until the list goes stale.
	 */
	public int getCposesSizeFast()
	{
		if(this.isCposesSizeDirty || this.isCPosesDirty)
		{
			if(this.isCPosesDirty)
			{
				SQLiteDatabase db = mOpenHelper.getReadableDatabase();
				Cursor c = db.rawQuery("SELECT count(*) FROM cpose WHERE course_id = " + this._id, null);
		    	c.moveToFirst();
		    	cposesSize = c.getInt(0);
		    	c.close();
		    	db.close();
			}
			else
			{
				// Reached only when the list is loaded and only the size flag is set, so the count
				// comes from memory.
				cposesSize = CPoses.size();
			}		
			
			isCposesSizeDirty = false;
		}
		
		return cposesSize;
	}

	public List<CPose> getCPoses()
	{
		if(this.isCPosesDirty)
		{
			CPoses = new ArrayList<CPose>();//TODO: change this to array?

			SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		    
			// Rows with equal ordernum are ordered by ascending _id.
			Cursor c = db.rawQuery("SELECT _id, filename, duration, pose_id from cpose WHERE course_id = " + this._id + " order by ordernum, _id", null);
		    		
			while(c.moveToNext())
			{
    			CPoses.add( new CPose(c.getInt(0), c.getString(1), c.getInt(2), this, c.getInt(3), this.mOpenHelper) );
			}
		    		
			c.close();
		    db.close();
		    
		    isCPosesDirty = false;
		}
		
		return CPoses;
	}
	
	public void deleteSequenceCPose(int Cpose_id)
	{
		// Does nothing for a course that is not a sequence. The course_id condition keeps the
		// delete to this course's rows.
		if(this.isSequence)
		{
			SQLiteDatabase db = mOpenHelper.getWritableDatabase();
			db.execSQL("DELETE FROM cpose WHERE _id = " + Cpose_id + " and course_id = " + this._id + ";");
			db.close();
				
			isCPosesDirty = true;
		}
	}
	
	public CPose addCPoseToSequence(Pose pose)
	{
		// Stays null when the course is not a sequence.
		CPose ret = null;
		
		if(this.isSequence)
		{
			int poseid = pose.getId();
			
			SQLiteDatabase db = mOpenHelper.getWritableDatabase();		
			String[] values = new String[1];
			values[0] = pose.filename;
			db.execSQL("INSERT INTO cpose (course_id, pose_id, filename, duration) VALUES (" + this._id + "," + poseid + ",?," + pose.duration + ");", values);
			
			// last_insert_rowid is read on the same connection before it closes, so it yields the
			// id of the row just inserted. The returned CPose is not added to the cached list, and
			// the dirty flag makes the next getCPoses reload it.
			Cursor c = db.rawQuery("SELECT last_insert_rowid()", null);
			c.moveToFirst();
		    int _id = c.getInt(0);
		    c.close();
			db.close();
			
			isCPosesDirty = true;
			
			ret = new CPose(_id, pose.filename, pose.duration, this, poseid, this.mOpenHelper);
		}
		
		return ret;
	}
	
	public CPose getCPoseByID(int _id)
	{
		CPose retCP;
		
		if(!isCPosesDirty)
		{
			// The flag is clean here, so getCPoses returns the cached list and the loop does not
			// touch the database.
			for(int i=0;i<getCPoses().size();i++)
			{
				if(getCPoses().get(i)._id == _id)
				{
					return getCPoses().get(i);
				}
			}
			
			retCP = null;
		}
		else
		{
			retCP = null;
			
			SQLiteDatabase db = mOpenHelper.getReadableDatabase();			    
			Cursor c = db.rawQuery("SELECT filename, duration, pose_id from cpose WHERE _id = " + _id, null);
			    				
			if(c.moveToFirst())
			{
				retCP = new CPose(_id, c.getString(0), c.getInt(1), this, c.getInt(2), this.mOpenHelper);
			}
				    		
			c.close();
			db.close();
		}
		
		return retCP;
	}
	
	public CPose getNextCPoseByID(int _id)
	{
		// Loads the list if it is stale, then returns the entry after the match. For ids 7, 3, 9,
		// id 3 gives 9, while 9 or an unknown id gives null.
		for(int i=0;i<getCPoses().size();i++)
		{
			if(getCPoses().get(i)._id == _id)
			{
				if( getCPoses().size() > (i+1) )
				{
					return getCPoses().get(i+1);
				}
			}
		}
		
		return null;
	}
	
	public CPose getPrevCPoseByID(int _id)
	{
		for(int i=0;i<getCPoses().size();i++)
		{
			if(getCPoses().get(i)._id == _id)
			{
				// The first entry has no predecessor, so for ids 7, 3, 9, id 7 gives null.
				if(i>0)
				{
					return getCPoses().get(i-1);
				}
			}
		}
		
		return null;
	}
}
