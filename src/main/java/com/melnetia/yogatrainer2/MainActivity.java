/*
 * Home screen of the app: a list of courses read from Package, plus shortcut boxes, a search field
 * and an options menu. Tapping a course starts poseView with the course id, the id of its first
 * cpose and a start flag. The Alternatives, Resources and searchResults screens are opened through
 * Intent fields whose target classes are set once in onCreate and then reused for every launch.
 * Non-full versions in portrait orientation also show an upgrade button that opens a store search.
 */
package com.melnetia.yogatrainer2;

import android.app.ListActivity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;

public class MainActivity extends ListActivity {
	/**
	 * These intents are reused across launches, so extras put on them stay in place until they are
	 * overwritten with the same key.
	 */
	Intent resources = new Intent();
	Intent alternatives = new Intent();
	Intent pose = new Intent();
	Intent search = new Intent();
	TextView cBox;
	TextView aBox;
	TextView rBox;
	Button upgrade;
	EditText searchBox;
	Button searchButton;
	Package dataPackage;
	private static final int MENU_SETTINGS = 1;
	private static final int MENU_FAQ=2;
	

	private OnItemClickListener itemClickListener=new OnItemClickListener(){
		
		// The position indexes dataPackage.getCourses(), so it relies on that list being in the
		// same order as the list handed to the adapter.
		public void onItemClick(AdapterView<?>av, View view, int position, long id)
		{
			Course acourse = dataPackage.getCourses().get(position);
			    
			pose.putExtra("course_id", acourse._id);
			// Taking get(0) requires each course to have at least one cpose. The pose screen
			// starts from that entry.
			pose.putExtra("cpose_id", acourse.getCPoses().get(0)._id);
			pose.putExtra("start", true);
			startActivity(pose);			
		}
	};
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
 
        alternatives.setClass(this,Alternatives.class);
        search.setClass(this, searchResults.class);
        resources.setClass(this,Resources.class);
        cBox=(TextView)findViewById(R.id.courses);
        aBox=(TextView)findViewById(R.id.alternatives);
        rBox=(TextView)findViewById(R.id.resources);
        searchButton = (Button)findViewById(R.id.searchbutton);
        searchBox = (EditText)findViewById(R.id.searchbox);
        
        // The upgrade button is only looked up and shown in this case; in every other case it
        // keeps whatever visibility the layout gives it.
        if(splashScreen.isFullVersion==false && getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT)
        {
        	upgrade=(Button)findViewById(R.id.upgrade);
            upgrade.setVisibility(View.VISIBLE);
            upgrade.setOnClickListener(new View.OnClickListener() {      	
            	public void onClick(View v) {
            		Uri data= Uri.parse("market://search?q=pname:com.melnetia.yogatrainer");  		
		    		Intent i= new Intent();
		    		i.setAction(android.content.Intent.ACTION_VIEW).setData(data);	    		
		    		startActivity(i);   		
            	}
            });
        }
        
        // Marks the courses box as the active section, since this screen is the course list.
        cBox.setBackgroundDrawable(
        	getResources().getDrawable(R.drawable.icon_box_active));
        aBox.setOnClickListener(new View.OnClickListener() {      	
        	public void onClick(View v) {    		
        		startActivity(alternatives);        		
        	}
        });
        rBox.setOnClickListener(new View.OnClickListener() {      	
        	public void onClick(View v) {    		
        		startActivity(resources);        		
        	}
        });
        
        dataPackage = new Package(new DatabaseHelper(this));
        // The target class is set here, after dataPackage exists. Course clicks only arrive after
        // onCreate has finished, so it is in place by then.
        pose.setClass(this, poseView.class); 
        
        if(dataPackage!=null)
        {
            setListAdapter(new IconicAdapter(this,dataPackage.getCourses()));        	
        }            
        getListView().setOnItemClickListener(itemClickListener);             
        
        searchButton.setOnClickListener(new View.OnClickListener() {      	
        	public void onClick(View v) {
        		// The query is stored on the shared search intent, which the search key handler
        		// reuses later.
        		String query=String.valueOf(searchBox.getText());
        		search.putExtra("searchQuery", query);
        		startActivity(search);        		
        	}
        });
        
    }    

    /**
     * List adapter that fills each main_layout row with a course's name and description. The row's
     * menuItem view is also the text view ArrayAdapter itself targets.
     */
    class IconicAdapter extends ArrayAdapter<Course>
    {
    	List<Course> courses;
        ListActivity context;
		IconicAdapter(ListActivity context, List<Course> courses)
    	{
			super(context,R.layout.main_layout,R.id.menuItem,courses);
    		this.courses=courses;
    		this.context=context;
    		
    	}
    	public View getView(int position, View convertView, ViewGroup parent)
    	{
    		// A recycled row is reused as it is and only its text is replaced; a new row is
    		// inflated only when none is offered.
    		View row=convertView;
    		if(row==null)
    		{
    			LayoutInflater inflater=context.getLayoutInflater();    			
    			row=inflater.inflate(R.layout.main_layout, null);
    		}
    		
    		TextView item = (TextView)row.findViewById(R.id.menuItem);
    		TextView description = (TextView)row.findViewById(R.id.description);
    		item.setText(courses.get(position).name);
    		description.setText(courses.get(position).description);
    		return row;
    	}
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
    	super.onCreateOptionsMenu(menu);
    	// Group 0 and order 0 for both entries. The item ids are the ones onOptionsItemSelected
    	// switches on.
    	MenuItem settings = menu.add(0,MENU_SETTINGS,0,"Settings");
    	MenuItem faq = menu.add(0,MENU_FAQ,0,"FAQ");
    	settings.setIcon(android.R.drawable.ic_menu_preferences);
    	faq.setIcon(android.R.drawable.ic_menu_help);
    		
    	return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
    	// The result from super is ignored, and only the two ids added in onCreateOptionsMenu are
    	// handled here.
    	super.onOptionsItemSelected(item);
    	switch(item.getItemId()){
    	case MENU_SETTINGS:
    		Intent settings = new Intent();
    	    settings.setClass(this,Settings.class);
    	    startActivity(settings);
    		return true;
    	case MENU_FAQ:
    		Intent help= new Intent(); 
    		Uri data= Uri.parse("http://www.studio.example/datacall/android/yogatrainer/faq/");    		
    		help.setAction(android.content.Intent.ACTION_VIEW);
    	    help.setData(data);
    	    
    	    startActivity(help);
    		return true;
    	}
    	// False tells the framework that any other menu id was not handled here.
    	return false;
    }
    
    public void onStart()
    {
    	super.onStart();
    }
    public void onDestroy()
    {
    	super.onDestroy();
    }
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		if(keyCode==KeyEvent.KEYCODE_SEARCH)
		{
			// This reuses the search intent, so it carries the last query set by the search
			// button, if there was one.
			startActivity(search);		
		}
		return super.onKeyDown(keyCode, event);		
	}
}
