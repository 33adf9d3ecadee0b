/*
 * Acts as the main screen. Three text links open Alternatives, Resources and MainActivity, a
 * search box sends its text to searchResults, and a list shows the poses that have a video file.
 * videoList is filled by copying from dataPackage.getPoses only those poses whose getVideoFile is
 * not null, and the same list backs the adapter. A clicked position therefore indexes straight
 * into videoList to find the file handed to VideoPlayer. The target Intents are built once, in
 * fields, and reused on every start.
 */
package com.melnetia.yogatrainer2;

import android.app.ListActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class VideoGuide extends ListActivity
{

	Intent resources = new Intent();
	Intent alternatives = new Intent();
	Intent courses = new Intent();
	Intent pose = new Intent();
	Intent search = new Intent();

	private static final int MENU_SETTINGS = Menu.FIRST;
	private static final int MENU_FAQ = Menu.FIRST +1;
	
	
	TextView cBox;
	TextView aBox;
	TextView rBox;
	EditText searchBox;
	Button searchButton;
	List<Pose> videoList = new ArrayList<Pose>();
	
	
	Package dataPackage;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main);
        
		alternatives.setClass(this, Alternatives.class);
		search.setClass(this, searchResults.class);
		resources.setClass(this, Resources.class);
        courses.setClass(this, MainActivity.class);
        pose.setClass(this, poseView.class);

        cBox = (TextView)findViewById(R.id.courses);
        aBox = (TextView)findViewById(R.id.alternatives);
        rBox = (TextView)findViewById(R.id.resources);
        searchButton = (Button)findViewById(R.id.searchbutton);
        searchBox = (EditText)findViewById(R.id.searchbox);
        
		aBox.setOnClickListener(new View.OnClickListener() 
        {
			public void onClick(View v) 
			{
				startActivity(alternatives);
			}		
		});
		rBox.setOnClickListener(new View.OnClickListener() 
        {
			public void onClick(View v) 
			{
				startActivity(resources);
			}		
		});
        cBox.setOnClickListener(new View.OnClickListener() 
        {
			public void onClick(View v) 
			{
				startActivity(courses);
			}		
		});
		
        dataPackage = new Package(new DatabaseHelper(this));
        // videoList keeps the order of getPoses and leaves out poses without video: for poses with
        // video, without, and with video, rows 0 and 1 map to poses 0 and 2.
        for(int i = 0; i < dataPackage.getPoses().size(); i++)
        {
        	if(dataPackage.getPoses().get(i).getVideoFile() != null)
        			videoList.add(dataPackage.getPoses().get(i));
        }
        
		if(dataPackage != null)
		{
			setListAdapter(new PoseAdapter(this, videoList));
		}
		
		getListView().setOnItemClickListener(itemClickListener);    

		searchButton.setOnClickListener(new View.OnClickListener() 
   	 	{
   	 		//Opens the search results for the entered text
   	 		public void onClick (View v) 
   	 		{
   	 			String query = String.valueOf(searchBox.getText());
   	 			// The extra is put on the shared search Intent and stays there, so a later
   	 			// search-key press starts searchResults with the last query typed here.
   	 			search.putExtra("searchQuery", query);
   	 			startActivity(search);
   	 		}	
   	 	});
    }
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		super.onCreateOptionsMenu(menu);
		
		final MenuItem settings = menu.add(0, MENU_SETTINGS, 0, "Settings");
		final MenuItem faq = menu.add(0, MENU_FAQ, 0, "FAQ");
		
		settings.setIcon(android.R.drawable.ic_menu_preferences);
		faq.setIcon(android.R.drawable.ic_menu_help);
	
		return true;
	}
	
	@Override
   	public boolean onOptionsItemSelected(MenuItem item) 
	{
		// super is called first but its result is ignored; only the two items below make this
		// method return true.
		super.onOptionsItemSelected(item);
		boolean handled = false;
		
        switch(item.getItemId()) {
	
		//SETTINGS
		case MENU_SETTINGS:
		
			Intent settings = new Intent();
			settings.setClass(this, Settings.class);
			startActivity(settings);
			handled = true;
			break;
		
		case MENU_FAQ:
		
			Intent help = new Intent();
			// Opens the FAQ page in whichever app handles ACTION_VIEW for this web address.
			Uri data = Uri.parse("http://www.faq-host.example/datacall/android/yogatrainer/faq/");
			help.setAction(Intent.ACTION_VIEW);
			help.setData(data);
			startActivity(help);
			handled = true;
			break;
        }
		
        return handled;
	}

	public void onStart()
	{
		super.onStart();
	}
	
	public void onDestroy()
	{
		super.onDestroy();
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_SEARCH) 
		{
			startActivity(search);
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> av, View view, int position, long id)
		{
			Intent videoPose = new Intent();
			videoPose.setClass(VideoGuide.this, VideoPlayer.class);
			// position indexes videoList, the same list given to the adapter, so the tapped row
			// and the video file match.
			videoPose.putExtra("pose", videoList.get(position).getVideoFile());
			startActivity(videoPose);
		}
	};
	
}
