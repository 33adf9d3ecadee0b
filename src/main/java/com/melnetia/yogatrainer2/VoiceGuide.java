/*
 * Main list screen that shows only the poses that have a voice clip and plays a tapped clip
 * through one shared MediaPlayer. onCreate points the field intents at their target screens, fills
 * voiceList from Package's poses and binds it to the list. Taps on the text boxes, the search
 * button, the search key and the options menu each start another activity. The item click listener
 * toggles the player between stopping and loading a new clip. The player is created once in
 * onCreate, stopped and reset in onStop, and released in onDestroy.
 */
package com.melnetia.yogatrainer2;

import android.app.ListActivity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class VoiceGuide extends ListActivity {
    /**
     * Ids start at Menu.FIRST, so onOptionsItemSelected tells Settings (FIRST) from FAQ (FIRST +
     * 1).
     */
    private final static int MENU_SETTINGS   = Menu.FIRST;
    private final static int MENU_FAQ   = Menu.FIRST + 1;
	// Main menu options
	TextView cBox, aBox, rBox;
	
	
	// Create intents for the activities reachable from this screen
	Intent resources = new Intent();
	/**
	 * The intents are built with the object and get their target class in onCreate, so they are
	 * reused on every tap.
	 */
	Intent alternatives = new Intent();
	Intent courses = new Intent();
	Intent pose = new Intent();
	Intent search = new Intent();
	
	Button searchButton;
	EditText searchBox;
	
	Package dataPackage;
	/**
	 * Holds only the poses whose voice URI is non-null, in Package order. List positions index
	 * straight into it.
	 */
	List<Pose> voiceList;
	
	/**
	 * One player serves every list tap: it is reset before each new clip and released in
	 * onDestroy.
	 */
	MediaPlayer mp;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        
        voiceList = new ArrayList<Pose>();
        mp = new MediaPlayer();
        
        // Link intents to respective activities
    	alternatives.setClass(this, Alternatives.class);
    	search.setClass(this, searchResults.class);
    	resources.setClass(this, Resources.class);
    	courses.setClass(this, MainActivity.class);
    	pose.setClass(this, poseView.class);
    	
    	// Find respective text boxes for courses, alternatives and resources
    	cBox = (TextView) findViewById(R.id.courses);
    	aBox = (TextView) findViewById(R.id.alternatives);
    	rBox = (TextView) findViewById(R.id.resources);
    	
    	searchButton = (Button) findViewById(R.id.searchbutton);
    	searchBox = (EditText) findViewById(R.id.searchbox);
    	
    	// Link click on alternatives text box to opening alternatives activity
        aBox.setOnClickListener(new View.OnClickListener() {
		
		public void onClick(View v) {	
			startActivity(alternatives);
		}
    	});
        
    	// Link click on resources text box to opening resources activity
        rBox.setOnClickListener(new View.OnClickListener() {
        	
            public void onClick(View v) {	
                startActivity(resources);
            }
        	});
        
    	// Link click on courses text box to opening courses activity
        cBox.setOnClickListener(new View.OnClickListener() {
        	
            public void onClick(View v) {	
                startActivity(courses);
            }
        	});
		
    	
    	dataPackage = new Package(new DatabaseHelper(this));
    	
    	// Keeps poses that have a voice URI. If poses 0 and 2 have one, voiceList holds them at
    	// positions 0 and 1, matching the adapter rows.
    	for(int i = 0; i<dataPackage.getPoses().size(); i++) {
    		if (dataPackage.getPoses().get(i).getVoiceUri() != null) voiceList.add(dataPackage.getPoses().get(i));
    	}
    	
    	if(dataPackage != null) {
    		setListAdapter(new PoseAdapter(this, voiceList));
    	}
    	
        
    	// The listener is a field initializer, so it already exists when onCreate runs.
    	getListView().setOnItemClickListener(itemClickListener);
    	
    	searchButton.setOnClickListener(new View.OnClickListener() {
    		
    		public void onClick(View v) {
    			// The box text is copied into the search intent on each press, replacing the last
    			// query.
    			String query = String.valueOf(searchBox.getText());
    			search.putExtra("searchQuery", query);
    			startActivity(search);
    		}
    	});
    	
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	super.onCreateOptionsMenu(menu);
    	MenuItem settings = menu.add(0, MENU_SETTINGS, 0, "Settings");
        MenuItem faq = menu.add(0, MENU_FAQ, 0, "FAQ");
        settings.setIcon(android.R.drawable.ic_menu_preferences);
        faq.setIcon(android.R.drawable.ic_menu_help);
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        super.onOptionsItemSelected(item);
        switch (item.getItemId())
        {
        	case MENU_SETTINGS:
        		Intent settings = new Intent();
        		settings.setClass(this, Settings.class);
        		startActivity(settings);
        		return true;
        	case MENU_FAQ:
        		Intent help = new Intent();
        		// The FAQ opens as an ACTION_VIEW intent on a web URI, so an app that handles such
        		// URIs shows it.
        		Uri data = Uri.parse("http://www.yoga-app.example/datacall/android/yogatrainer/faq/");
        		help.setAction(Intent.ACTION_VIEW);
        		help.setData(data);
        		startActivity(help);
        		return true;
        }
        return false;
    }
    
    
    @Override
    public void onStart() {
    	super.onStart();
    	
    }
    

    @Override
    public void onStop() {
    	super.onStop();
    	// A playing clip is stopped, and the player is kept for the next tap; onDestroy releases it.
    	if(mp.isPlaying()) {
    		mp.stop();
    		mp.reset();
    	}
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	mp.release();
    }
    
    private OnItemClickListener itemClickListener = new OnItemClickListener() {
		
		// Taps toggle playback. While a clip plays, any row only stops it, so a second tap is
		// needed to start another clip.
		public void onItemClick(AdapterView<?> av, View view, int position,
				long id) {
			
			if(mp.isPlaying()) {
	    		mp.stop();
	    		mp.reset();
	    		Toast.makeText(VoiceGuide.this, "Stopping...", Toast.LENGTH_SHORT).show();
	    		
	    	} else {
				Pose apose = voiceList.get(position);
				// Clear any finished clip before loading the selected one
				mp.reset();
				try {
					// Errors from setting the source or preparing are printed and not rethrown,
					// and the clip is then not started.
					mp.setDataSource(VoiceGuide.this, apose.getVoiceUri());
				} catch (IllegalArgumentException e1) {
					e1.printStackTrace();
				} catch (SecurityException e1) {
					e1.printStackTrace();
				} catch (IllegalStateException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				try {
					mp.prepare();
					mp.start();
		    		Toast.makeText(VoiceGuide.this, "Now playing...", Toast.LENGTH_SHORT).show();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
	};
	
	/**
	 * The search key reuses the search intent, so it carries the query from the last button press,
	 * if any. The event still goes to super.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_SEARCH)
        {  		
    		startActivity(search);
        }
		return super.onKeyDown(keyCode, event);
    }
    
}
