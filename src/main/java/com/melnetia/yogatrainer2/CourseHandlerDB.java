package com.melnetia.yogatrainer2;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/*CourseHandlerDB (Course Handler with Database) (modified SAX handler)
 * This class parses the pose and course XML files
 * and stores their information in the database.
 */
public class CourseHandlerDB extends DefaultHandler {
	
	/**
	 * Parse state. startElement sets these flags and endElement clears them, so nested elements
	 * are accepted only inside their parent.
	 */
	private boolean inCourse = false;
	private boolean inPose = false;
	
	private boolean inPosePhoto = false;
	private boolean inPoseSound = false;
	private boolean inPoseVideo = false;
	private boolean inPoseVoice = false;
	private boolean inPoseInstructions = false;
	private boolean inPoseInstructionsStep = false;
	
	private String PoseInstructionsStepChars = "";
	private String PoseVoiceChars = "";
	private String PoseVideoChars = "";
	private String PoseSoundChars = "";
	private String PosePhotoChars = "";
	
	/**
	 * Row ids that parse events attach data to. createCourse and createPose set them before
	 * parsing, and startElement sets currentStepID.
	 */
	private int currentCourseID;
	private int currentPoseID;
	private int currentStepID;
	
	private String sdcardLocation;
	
	SQLiteDatabase db;
	
	private static final int TARGET_COURSE = 0;
	private static final int TARGET_POSE = 1;
	/**
	 * Chooses which element set the shared handler reacts to. It is set before each parse.
	 */
	private int targetFlag;
	
	public CourseHandlerDB(SQLiteDatabase db)
	{
		// The location is joined directly with "Package/...", so it must end with a path
		// separator.
		if(splashScreen.isFullVersion)
			sdcardLocation = splashScreen.sdcardLocationFull;
		else
			sdcardLocation = splashScreen.sdcardLocationTrial;
		
		this.db = db;
		// The whole database is filled during construction.
		createDB();
	}
	
	@Override
    public void startElement(String uri, String name, String qName, Attributes atts) {
        if (targetFlag == TARGET_COURSE) 
        {
        	//There is course flag because might be more that one course per file 
        	//<pose name="Asana" duration="60" />
        	//<pose name="Vajrasana" duration="30" />
        	//<pose name="Pada-Hastasana" duration="30" />
        	if ( name.trim().equals("course") )
        	{
        		inCourse = true;
        		
        		String fullName = atts.getValue("name");
        		
        		String description = null;
        		String aname = fullName;
        		// Example: "Morning Flow (Gentle start)" has "(" at index 13 and length 27. Since
        		// 25 > 13, name = "Morning Flow " (trailing space kept) and description = "Gentle
        		// start". The last character is dropped as the closing bracket. "Name()" gives
        		// description null.
        		if(fullName.contains("("))
        		{
    				int index = fullName.indexOf("(");
    				aname = fullName.substring(0,index);
    				if(fullName.length()-2 > index)
    					description = fullName.substring(index+1,fullName.length()-1);
        		}
        		
        		// asociate the name of the course if so
        		String[] values = new String[2];
        		values[0] = aname;
        		values[1] = description;
        		// Fills in the row that createCourse inserted before parsing.
        		db.execSQL("UPDATE course SET name = ?, description = ? where _id = " + currentCourseID + ";", values);
        	}
        	else if ( name.trim().equals("pose") && inCourse == true)
        	{
        		// Poses are referenced by name. The suffix rebuilds the filename that createPose
        		// stored, so poses must be loaded first. A pose with no matching row is skipped.
        		String filename = atts.getValue("name") + ".pose.xml";
    			int duration = Integer.parseInt(atts.getValue("duration"));
        		
        		String[] values = new String[1];
        		values[0] = filename;
        		
        		Cursor c = db.rawQuery("SELECT _id FROM pose where filename = ?", values);
        		if(c.moveToFirst())
        		{
        			int pose_id = c.getInt(0);
        			// we just insert the needed info for a cpose, in case we have the pose
        			db.execSQL("INSERT INTO cpose (course_id, pose_id, filename, duration) VALUES (" + currentCourseID + "," + pose_id + ",?, " + duration + ");", values);
        		}
        		c.close();
        	}
        }
        else if (targetFlag == TARGET_POSE)
        {
        	if ( name.trim().equals("pose") )
        	{
        		inPose = true;
        		
        		// Absent attributes are bound as NULL.
        		String[] values = new String[3];
        		values[0] = atts.getValue("englishName");
        		values[1] = atts.getValue("hindiName");
        		values[2] = atts.getValue("family");
        		
        		String sql = "UPDATE pose SET englishName = ?";
        		sql += ", hindiName = ?";
        		sql += ", family = ?";
        		
        		// we need to be aware that plus the fixed data from the database
        		// we can also get null data
        		if(atts.getValue("difficulty") != null)
        			sql += ", difficulty = " + Integer.parseInt(atts.getValue("difficulty"));
        		if(atts.getValue("duration") != null)
        			sql += ", duration = " + Integer.parseInt(atts.getValue("duration"));
        		
        		
        		
        		sql += " where _id = " + currentPoseID + ";";
        		
        		db.execSQL(sql, values);
        	}
        	else if ( name.trim().equals("photo") && inPose == true )
        	{
        		inPosePhoto = true;
        		//no attributes yet, only filename equal
        	}
        	else if ( name.trim().equals("sound") && inPose == true )
        	{
        		inPoseSound = true;
        	}
        	else if ( name.trim().equals("video") && inPose == true )
        	{
        		inPoseVideo = true;
        	}
        	else if ( name.trim().equals("voice") && inPose == true )
        	{
        		inPoseVoice = true;
        	}
        	else if ( name.trim().equals("instructions") && inPose == true )
        	{
        		inPoseInstructions = true;
        	}
        	else if ( name.trim().equals("step") && inPoseInstructions == true )
        	{ 
        		inPoseInstructionsStep = true;
        		String aname = atts.getValue("name");
        		String photoFileName = atts.getValue("photo");
        		
        		String[] values = new String[2];
        		values[0] = aname;
        		values[1] = photoFileName;
        		db.execSQL("INSERT INTO step (pose_id, name, photoFileName) VALUES (" + currentPoseID + ",?, ?);", values);
        		
			    // Keeps the step id so the step's text can be stored when the step element ends.
			    Cursor c = db.rawQuery("SELECT last_insert_rowid()", null);
			    c.moveToFirst();
			    currentStepID = c.getInt(0);
			    c.close();
        	}
        }
    }
	
    @Override
    public void endElement(String namespaceURI, String localName, String qName)
                throws SAXException {
    	if (targetFlag == TARGET_COURSE)
        { 
	        if ( localName.trim().equals("course") ) {
	                inCourse = false;
	        }
        }
        else if (targetFlag == TARGET_POSE)
        {
        	if ( localName.trim().equals("pose") ) {
        			inPose = false;
        	}
        	else if ( localName.trim().equals("photo") )
        	{
        		// The text was collected by characters(). Empty text leaves the column unchanged.
        		PosePhotoChars = PosePhotoChars.trim();
        		String[] values = new String[1];
        		values[0] = PosePhotoChars;
        		
            	if( !PosePhotoChars.equals("") )
        		{
            		db.execSQL("UPDATE pose SET photoFilename = ? where _id = " + currentPoseID + ";", values);
        		}
            	
        		inPosePhoto = false;
        		
        		// Clean the buffer
            	PosePhotoChars = "";
        	}
        	else if ( localName.trim().equals("sound") )
        	{
        		inPoseSound = false;
        		PoseSoundChars = PoseSoundChars.trim();
        		String[] values = new String[1];
        		values[0] = PoseSoundChars;
        		
            	if( !PoseSoundChars.equals("") )
        		{
            		db.execSQL("UPDATE pose SET soundFilename = ? where _id = " + currentPoseID + ";", values);
        		}
            	
        		// Clean the buffer
            	PoseSoundChars = "";
        	}
        	else if ( localName.trim().equals("video") )
        	{
        		inPoseVideo = false;
        		PoseVideoChars = PoseVideoChars.trim();
        		String[] values = new String[1];
        		values[0] = PoseVideoChars;
        		
            	if( !PoseVideoChars.equals("") )
        		{
            		db.execSQL("UPDATE pose SET videoFilename = ? where _id = " + currentPoseID + ";", values);
        		}
            	
        		// Clean the buffer
            	PoseVideoChars = "";
        	}
        	else if ( localName.trim().equals("voice") )
        	{
        		inPoseVoice = false;
        		PoseVoiceChars = PoseVoiceChars.trim();
        		String[] values = new String[1];
        		values[0] = PoseVoiceChars;
        		
            	if( !PoseVoiceChars.equals("") )
        		{
            		db.execSQL("UPDATE pose SET voiceFilename = ? where _id = " + currentPoseID + ";", values);
        		}
            	
        		// Clean the buffer
            	PoseVoiceChars = "";
        	}
        	else if ( localName.trim().equals("instructions") )
        	{
        		inPoseInstructions = false;
        	}
        	else if ( localName.trim().equals("step") )
        	{
        		inPoseInstructionsStep = false;
        		PoseInstructionsStepChars = PoseInstructionsStepChars.trim();
        		String[] values = new String[1];
        		values[0] = PoseInstructionsStepChars;
        		
            	if( !PoseInstructionsStepChars.equals("") )
        		{
            		db.execSQL("UPDATE step SET instruction = ? where _id = " + currentStepID + ";", values);
        		}
            	
        		// Clean the buffer
            	PoseInstructionsStepChars = "";
        	}
        }
    }
    
    /** 
     * The characters methods is defined in order to provide the
     * text nodes of the XML file, the text nodes are provided into
     * the buffer "ch". But the thing is that the text nodes can be
     * len parts.
     */    
    @Override
    public void characters(char[] ch, int start, int length) {
    	// Each run of white space in a chunk becomes one space, and chunks are joined as they
    	// come, so text split across calls or lines comes out single-spaced, and a word split
    	// across calls stays whole. endElement trims the ends. Only the first matching flag
    	// receives the text. With no flag set, the text is dropped.
    	String chars = new String(ch).substring(start, start + length).replaceAll("\\s+", " ");
    	if(inPoseInstructionsStep)
    		PoseInstructionsStepChars = PoseInstructionsStepChars + chars;
    	else if(inPoseVoice)
    		PoseVoiceChars = PoseVoiceChars + chars;
    	else if(inPoseVideo)
    		PoseVideoChars = PoseVideoChars + chars;
    	else if(inPoseSound)
    		PoseSoundChars = PoseSoundChars + chars;
    	else if(inPosePhoto)
    		PosePhotoChars = PosePhotoChars + chars;
    }
    
    /** 
     * Fills the database from the pose XMLs first,
     * then from the course XMLs
     */    
    private void createDB()
    {
        // Poses go first because course parsing looks up pose ids by filename.
        String poses = "Package/Poses/";
        String courses = "Package/Courses/";
        
        // we need to open the poses folder to create the poses
        String dir = sdcardLocation + poses;
        File posesDir = new File(dir);
        if(posesDir.isDirectory()){
        	// The file order comes from list() and may vary. The suffix check ignores case.
        	String[] files = posesDir.list();
        	for (int i = 0; i < files.length; i++) {
				if(files[i].toLowerCase().endsWith("pose.xml"))
				{
					createPose(files[i]);
				}
			}
        }

        dir = sdcardLocation + courses;
        File coursesDir = new File(dir);
        if(coursesDir.isDirectory()){
        	String[] files = coursesDir.list();
        	for (int i = 0; i < files.length; i++) {
				// Only names ending in "course.xml", in any case, are parsed as courses.
				if(files[i].toLowerCase().endsWith("course.xml"))
				{
					createCourse(files[i]);
				}
			}
        }
    }
    
    /** 
     * Turns off external entity resolution, keeping the
     * reader's defaults where the features are not supported
     */
    private void disableExternalEntities(XMLReader xr)
    {
    	// Unsupported features raise a SAXException, which is logged, and parsing continues with
    	// the reader's defaults. If the first setting fails, the second is not attempted.
    	try
    	{
    		xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
    		xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    	}
    	catch (SAXException e) {
    		Log.w("XMLParser", e.toString());
    	}
    }
    
    /** 
     * Creates a course into our own database
     */
    private void createCourse(String courseName)
    {
		try 
		{
	        // Set before parsing because this handler serves both file kinds.
	        targetFlag = TARGET_COURSE;

	        String file = sdcardLocation + "Package/Courses/" + courseName;
			        
			FileInputStream fileStream 	= new FileInputStream(file);

	    	/** Handling XML */
	        SAXParserFactory spf = SAXParserFactory.newInstance();
	        spf.setNamespaceAware(true);
	        SAXParser sp = spf.newSAXParser();

	        /** Create a XML object */
	        XMLReader xr = sp.getXMLReader();
	        disableExternalEntities(xr);

	    	/** Create the object our CourseHandler */
	        xr.setContentHandler(this);

		    // Insert the course row first, the parser fills in the rest
		    // we should have the file name to find all the info needed on the db
		    String[] values = new String[1];
			values[0] = courseName;
			// The row is inserted before parsing so currentCourseID exists for the UPDATE and
			// INSERTs made during the parse. If parsing fails, the row stays with only its
			// filename.
			db.execSQL("INSERT INTO course (filename) VALUES (?);", values);

		    Cursor c = db.rawQuery("SELECT last_insert_rowid()", null);
		    c.moveToFirst();
		    currentCourseID = c.getInt(0);
		    c.close();
			
			
			// Handler callbacks write to db while the parse runs.
			// The file is closed whether the parse ends or fails.
			try { xr.parse(new InputSource(fileStream)); } finally { fileStream.close(); }
		}
		catch (IOException e) {
			Log.e("XMLCourse", e.toString());
		}
		catch (SAXException e) {
			Log.e("XMLCourse", e.toString());
		}
		catch (ParserConfigurationException e) {
			Log.e("XMLCourse", e.toString());
		}
    }
    
    /** 
     * Creates a pose into our own database
     */
    private void createPose(String poseName)
    {
		try 
		{
	        // Set before parsing because this handler serves both file kinds.
	        targetFlag = TARGET_POSE;

	        String file = sdcardLocation + "Package/Poses/" + poseName;
			        
			FileInputStream fileStream 	= new FileInputStream(file);

	    	/** Handling XML */
	        SAXParserFactory spf = SAXParserFactory.newInstance();
	        spf.setNamespaceAware(true);
	        SAXParser sp = spf.newSAXParser();

	        /** Create a XML object */
	        XMLReader xr = sp.getXMLReader();
	        disableExternalEntities(xr);

	    	/** Create the object our CourseHandler */
	        xr.setContentHandler(this);

		    // Insert the pose row first, the parser fills in the rest
		    // we should have the file name to find all the info needed on the db
		    String[] values = new String[1];
			values[0] = poseName;
			// The pose row is inserted before parsing so currentPoseID exists for the updates.
			// Course files later look it up by this filename.
			db.execSQL("INSERT INTO pose (filename) VALUES (?);", values);

		    Cursor c = db.rawQuery("SELECT last_insert_rowid()", null);
		    c.moveToFirst();
		    currentPoseID = c.getInt(0);
		    c.close();
			
			// The file is closed whether the parse ends or fails.
			try { xr.parse(new InputSource(fileStream)); } finally { fileStream.close(); }
		}
		catch (IOException e) {
			Log.e("XMLPose", e.toString());
		}
		catch (SAXException e) {
			Log.e("XMLPose", e.toString());
		}
		catch (ParserConfigurationException e) {
			Log.e("XMLPose", e.toString());
		}
    }
}
