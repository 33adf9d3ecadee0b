/*
 * Shows every pose and, when started with a course_id extra that names a course, appends the
 * tapped pose to it and closes. The adapter and the click handler both read Package.getPoses,
 * relying on the cached list so that positions map to the same poses.
 */
package com.melnetia.yogatrainer2;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

public class PoseList  extends ListActivity{
	
	private Package dataPackage;
	private Course currentSequence;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sequence);
        
        //get the database
        dataPackage = new Package(new DatabaseHelper(this));
        
        // With no extra the id defaults to -1; whenever no course is found currentSequence is
        // null, and taps only run the default handling.
        int course_id = getIntent().getIntExtra("course_id", -1);
        currentSequence = dataPackage.getCourseByID(course_id);
        
        if (dataPackage != null) {
            setListAdapter(new PoseAdapter(this, dataPackage.getPoses()));
        }
	}
	
	@Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
		
		Pose pose = dataPackage.getPoses().get(position);
		
		if (currentSequence != null) { //user clicked it to add to a new course
			currentSequence.addCPoseToSequence(pose);
			finish();
		}
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)  {
		// The search key opens searchResults with no searchQuery extra, and the event still
		// reaches the superclass.
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			Intent search = new Intent();
	        search.setClass(this, searchResults.class);
	        startActivity(search);
		}
		return super.onKeyDown(keyCode, event);
	}
}
