/*
 * Holds one step of a pose: a name, an instruction text and an optional photo file name.
 * getPhotoUri turns that name into a Uri under a storage folder chosen by whether the full or the
 * trial version is running.
 */
package com.melnetia.yogatrainer2;

import android.net.Uri;

public class Step {

	public String name;
	public String instruction;
	private String photoFileName;
	
	private static String sdcardLocation;

	public Uri getPhotoUri () 
	{
		// A null or empty photo name means the step has no photo, and null is returned.
		if(photoFileName == null || photoFileName.equals(""))
		{
			return null;
		}
		else
		{
			// For photoFileName "pose1" this gives "Package/Photos/pose1.jpg", which getUri then
			// prefixes with the storage location.
			String file  = "Package/Photos/"+photoFileName+".jpg";
			return getUri(file);
		}
	}
	
	private Uri getUri(String fileName) {
		
		if(splashScreen.isFullVersion)
		{
			// The static field is rewritten on every call, so a change to isFullVersion applies to
			// the next Uri built.
			sdcardLocation = splashScreen.sdcardLocationFull;
		}
		else
		{
			sdcardLocation = splashScreen.sdcardLocationTrial;
		}
		
		String file = sdcardLocation + fileName;
		return Uri.parse(file);
	}
	
	//Ctor
	public Step(String name, String photoFileName, String instruction) {
		this.name = name;
		this.photoFileName = photoFileName;
		this.instruction = instruction;
	}
}
