/*
 * Holds one pose row and resolves its media files and instruction steps on demand. Photo, sound
 * and voice names become Uris, and the video name a plain path, under a storage root chosen from
 * splashScreen's full or trial setting on each call. The database id is fetched lazily by file
 * name and cached, and getInstructions uses it to load and cache the ordered steps.
 */
package com.melnetia.yogatrainer2;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class Pose {
	
	public String filename;
	public String englishName = "";
	public String hindiName = "";
	public String family = "";
	public int difficulty = 0;
	public int duration = -1;
	private String photoFilename = "";
	private String soundFilename = "";
	private String videoFilename = "";
	private String voiceFilename = "";
	/**
	 * Both lazy caches start dirty and are never reset, so the id and the steps are each loaded at
	 * most once per Pose object.
	 */
	private boolean isInstructionsDirty = true;
	private boolean isIdDirty = true;
	private int _id;
	private DatabaseHelper mOpenHelper;
	private List<Step> instructions;
	
	/**
	 * Static, so every Pose shares one root; each media getter reassigns it before use, so a
	 * change to splashScreen's full-version flag takes effect on the next call.
	 */
	private static String sdcardLocation;
   
	public Pose(String filename, String englishName, String hindiName, String family, int difficulty, int duration, String photoFilename, String soundFilename, String videoFilename, String voiceFilename, DatabaseHelper helper) {
		this.filename = filename;
		this.englishName = englishName;
		this.hindiName = hindiName;
		this.family = family;
		this.difficulty = difficulty;
		this.duration = duration;
		this.photoFilename = photoFilename;
		this.soundFilename = soundFilename;
		this.videoFilename = videoFilename;
		this.voiceFilename = voiceFilename;
		mOpenHelper = helper;
		instructions = null; //in case dirty flag starts false
	}
	
	public Uri getPhotoUri() {
		Uri retUri = null;
		
		if (photoFilename != null && !photoFilename.equals("")) {
			// For a photo name "tree" the file becomes root + "Package/Photos/tree.jpg"; a null or
			// empty name yields a null Uri.
			String file = "Package/Photos/" + photoFilename + ".jpg";
			retUri = getUri(file);
		}
		
		return retUri;
	}
	
	public Uri getSoundUri() {
		Uri retUri = null;
		
		if (soundFilename != null && !soundFilename.equals("")) {
			String file = "Package/Sounds/" + soundFilename + ".mp3";
			retUri = getUri(file);
		}

		return retUri;
	}
	
	public String getVideoFile() {
		String retString = null;
		
		if (splashScreen.isFullVersion) {
			sdcardLocation = splashScreen.sdcardLocationFull;
		} else {
			sdcardLocation = splashScreen.sdcardLocationTrial;
		}
		
		if (videoFilename != null && !videoFilename.equals("")) {
			// Returns a string path rather than a Uri, and null when no video name is set.
			retString = sdcardLocation + "Package/Videos/" + videoFilename + ".mp4";
		}

		return retString;
	}
	
	public Uri getVoiceUri() {
		Uri retUri = null;
		
		if (voiceFilename != null && !voiceFilename.equals("")) {
			String file = "Package/Voice/" + voiceFilename + ".mp3";
			retUri = getUri(file);
		}

		return retUri;
	}
	
	private Uri getUri(String fileName) {
		if (splashScreen.isFullVersion) {
			sdcardLocation = splashScreen.sdcardLocationFull;
		} else {
			sdcardLocation = splashScreen.sdcardLocationTrial;
		}
		// The root is joined directly to a relative path, so it must end with a separator for the
		// result to be a valid path.
		String path = sdcardLocation + fileName;
		
		return Uri.parse(path);
	}
	
	public int getId() {
		if (isIdDirty) { 
	        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
	        String[] values = {this.filename};
	        Cursor c = db.rawQuery("SELECT _id from pose WHERE filename = ?",values);
	        if (c.moveToFirst()) {
	        	_id = c.getInt(0);
	        } else {
	        	// -1 marks a file name with no pose row; it is cached like a real id, so the
	        	// lookup is not retried.
	        	_id = -1;
	        }
	        c.close();
	        db.close();
	        isIdDirty = false;
		}
		
		return _id;
	}
	
	public List<Step> getInstructions() {
		if (isInstructionsDirty) {
			// getId must run first because only it sets _id; for a pose with no row the step query
			// runs with -1.
			getId();
			instructions = new ArrayList<Step>();
		    SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		    // Steps are ordered by ordernum, with _id breaking ties.
		    Cursor c = db.rawQuery("SELECT name, photoFileName, instruction from step WHERE pose_id = " + _id + " order by ordernum, _id", null);
		    while(c.moveToNext()) {
		    	instructions.add(new Step(c.getString(0),c.getString(1),c.getString(2)));
		    }
		    c.close();
			db.close();
			isInstructionsDirty = false;
		}
		return instructions;
	}
}
