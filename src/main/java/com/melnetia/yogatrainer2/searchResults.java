/*
 * Shows the poses that match the query in the launching intent's "searchQuery" extra, looked up by
 * Package.findPoses over a DatabaseHelper, as a list whose items open poseView for the chosen
 * pose. A null result leaves the list without an adapter and reveals the noResults view instead.
 * The search button starts a new copy of this same activity with the box's text as the next query.
 * The three header boxes, the options menu and the search key handle navigation and focus.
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

import java.util.List;

public class searchResults extends ListActivity{
	
	private static final int MENU_SETTINGS=1;
	private static final int MENU_FAQ=2;
	
	//My own Objects
	Intent alternatives = new Intent();
	Intent resources = new Intent();
	/**
	 * These intents are reused: each gets its target class in onCreate, and the extras on pose and
	 * search are overwritten on every click, so the latest values are the ones sent.
	 */
	Intent pose = new Intent();
	Intent search = new Intent();
	Intent courses = new Intent();
	TextView aBox;
	TextView cBox;
	TextView rBox;
	TextView noResults;
	Button searchButton;
	EditText searchBox;
	Package dataPackage;
	/**
	 * Kept as a field so poseListener can map a clicked list position back to its Pose; it stays
	 * null when the search found nothing.
	 */
	List<Pose> resultPoses;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		alternatives.setClass(this, Alternatives.class);
		resources.setClass(this, Resources.class);
		courses.setClass(this, MainActivity.class);
		search.setClass(this, searchResults.class);

		cBox = (TextView)findViewById(R.id.courses);
		aBox = (TextView)findViewById(R.id.alternatives);
		rBox = (TextView)findViewById(R.id.resources);
		noResults = (TextView)findViewById(R.id.noResults);
		searchButton = (Button)findViewById(R.id.searchbutton);
		searchBox = (EditText)findViewById(R.id.searchbox);
		
		cBox.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				startActivity(courses);
			}
		});
		
		aBox.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				startActivity(alternatives);
			}
		});
		
		rBox.setOnClickListener(new View.OnClickListener(){
			@Override	
			public void onClick(View v) {
				startActivity(resources);
			}
		});
        
        pose.setClass(this, poseView.class);
		
        dataPackage = new Package(new DatabaseHelper(this));
        
        // Null when the activity was started without the extra; it is passed to findPoses
        // unchanged.
        String searchQuery = getIntent().getStringExtra("searchQuery");
        
        resultPoses = dataPackage.findPoses(searchQuery);
        
        // The item listener is attached only together with an adapter, so a click can never index
        // a null resultPoses.
        if (resultPoses != null){
	        setListAdapter(new PoseAdapter(this,resultPoses));
	        getListView().setOnItemClickListener(poseListener);
        }
        else{
        	noResults.setVisibility(View.VISIBLE);
        }
	
        searchButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// valueOf copies the box's current text into a plain String for the extra.
				String query = String.valueOf(searchBox.getText());
				search.putExtra("searchQuery",query);
				startActivity(search);
			}
		});		
        
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    super.onCreateOptionsMenu(menu);
    	// Item ids 1 and 2 match the cases in onOptionsItemSelected; returning true lets the menu
    	// be shown.
    	MenuItem settings = menu.add(0, MENU_SETTINGS, 0, "Settings");
    	MenuItem faq = menu.add(0, MENU_FAQ, 0, "FAQ");
    	settings.setIcon(android.R.drawable.ic_menu_preferences);
    	faq.setIcon(android.R.drawable.ic_menu_help);
	    return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    super.onOptionsItemSelected(item);
	    // Known items return true so the event counts as handled; any other id falls through to
	    // false.
	    switch (item.getItemId()) {
	    case MENU_SETTINGS:
	        Intent settings = new Intent();
	        settings.setClass(this, Settings.class);
	        startActivity(settings);
	        return true;
	    case MENU_FAQ:
	    	// The FAQ opens a web page through ACTION_VIEW, so whatever app handles the link shows
	    	// it.
	    	Intent help = new Intent();
	    	Uri data = Uri.parse("http://www.yogaapp.example/datacall/android/yogatrainer/faq/");	
	    	help.setAction(Intent.ACTION_VIEW);
	    	help.setData(data);
	    	startActivity(help);
	    	return true;
	    }
	    return false;		
	}
	
	private AdapterView.OnItemClickListener poseListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> av, View view, int position, long id){
				
				// position indexes resultPoses directly because the adapter was built from this
				// same list; only the pose's filename and a start flag go to poseView.
				pose.putExtra("pose", resultPoses.get(position).filename);
				pose.putExtra("start", true);
				startActivity(pose);
		}
	};
	
	@Override
	public void onStart(){
		super.onStart();
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// The search key only moves focus to the box; super's result is still returned, so default
		// key handling goes on.
		if(keyCode==KeyEvent.KEYCODE_SEARCH){
			searchBox.requestFocus();
		}
		return super.onKeyDown(keyCode, event);
	}
}
