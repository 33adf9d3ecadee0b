/*
 * Shows the step-by-step instructions for one pose, built in code rather than from a layout. The
 * pose filename arrives in the "pose" intent extra and is looked up through a Package built on
 * DatabaseHelper. A vertical LinearLayout inside a ScrollView then gets the bold pose title,
 * followed for each instruction by its name, an optional photo and optional instruction text. The
 * search key also opens the searchResults screen.
 */
package com.melnetia.yogatrainer2;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class InfoActivity extends Activity {
	Pose currentPose;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);
	    // A new Package and DatabaseHelper are created for each visit to this screen. The database
	    // itself is only built the first time it is opened.
	    Package dataPackage = new Package(new DatabaseHelper(this));  
	    String poseName = getIntent().getStringExtra("pose");
	    if(poseName!=null)
	    {
	    	// The rest of onCreate reads currentPose directly, so it depends on the "pose" extra
	    	// being present.
	    	currentPose=dataPackage.getPoseByFileName(poseName);
	    }    
	    ScrollView sv = new ScrollView(this);
	    // FILL_PARENT on both axes lets the scroll view take the whole window when it is added
	    // with addContentView.
	    FrameLayout.LayoutParams sp =
	    	    new FrameLayout.LayoutParams (
	    	        ViewGroup.LayoutParams.FILL_PARENT,
	    	        ViewGroup.LayoutParams.FILL_PARENT
	    	    );
	    LinearLayout.LayoutParams textViewLP = 
	    	new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
	    // This one params object, with left margin 3 and top and bottom margins 5, is shared by
	    // the title and every text view.
	    textViewLP.setMargins(3, 5, 0, 5);
	    
		LinearLayout ll = new LinearLayout(this);
		ll.setOrientation(LinearLayout.VERTICAL);
		// A ScrollView holds a single child, so every view goes into ll rather than into sv.
		sv.addView(ll);
		
		TextView poseTitle = new TextView(this);
		poseTitle.setText(currentPose.englishName);
		poseTitle.setTextSize(18);
		poseTitle.setTypeface(null, Typeface.BOLD);
		poseTitle.setGravity(Gravity.CENTER);
		ll.addView(poseTitle,textViewLP);
		
	    for(int i=0;i<currentPose.getInstructions().size();i++)
	    {
	    	TextView stepNumber = new TextView(this);
	    	stepNumber.setText(currentPose.getInstructions().get(i).name);
		    stepNumber.setTextSize(18);
		    stepNumber.setTypeface(null, Typeface.BOLD);
		    
            ll.addView(stepNumber,textViewLP);
            
            // Steps without a photo URI get no ImageView, and the title and text views follow each
            // other directly.
            if(currentPose.getInstructions().get(i).getPhotoUri()!=null)
            {
		        ImageView image = new ImageView(this);
			    image.setScaleType(ImageView.ScaleType.FIT_XY);
			    
			    LinearLayout.LayoutParams imageLP = 
				    	new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			    // The left margin indents the photo 32 pixels in portrait and 120 in landscape, so
			    // it sits further in on the wider screen.
			    if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT)
			    {
			    	imageLP.setMargins(32, 2, 0, 2);
			    }
			    else
			    {
			    	imageLP.setMargins(120, 2, 0, 2);
			    }			    
		        
		        image.setImageURI(currentPose.getInstructions().get(i).getPhotoUri());
		        ll.addView(image,imageLP);
	        
            }
	        // Steps with no instruction text show only their name and any photo.
	        if(currentPose.getInstructions().get(i).instruction!=null)
	        {
	    	    String instruction=currentPose.getInstructions().get(i).instruction;
	    	
	    	    TextView text = new TextView(this);
	    	    text.setText(instruction);
	    	    text.setTextSize(15);
	    	    ll.addView(text,textViewLP);
	        }
	    }
	    
	    addContentView(sv,sp);
	    
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		if(keyCode==KeyEvent.KEYCODE_SEARCH)
		{
			Intent search = new Intent();
			search.setClass(this, searchResults.class);
			startActivity(search);
			
		}
		// The event is still passed to super, so the default key handling runs after the search
		// screen is started.
		return super.onKeyDown(keyCode, event);		
	}
}
