/*
 * Shows the Resources tab of a three-tab home screen: tapping the Courses or Alternatives box
 * starts that activity, and a two-row list opens web pages in whatever app handles ACTION_VIEW.
 * The search button and the hardware search key both start searchResults through one shared
 * Intent; the button first adds the typed text as the searchQuery extra. An options menu offers
 * Settings and an FAQ page.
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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

public class Resources extends ListActivity {

	TextView cBox;
	TextView aBox;
	TextView rBox;
	Button searchButton;
	EditText searchBox;
	/**
	 * These Intents are built once per activity and reused by every click.
	 */
	Intent courses = new Intent();
	Intent alternatives = new Intent();
	Intent search = new Intent();
	Package dataPackage;
	public ListView rList;
	public ArrayAdapter<String> aa;
	/**
	 * Menu.FIRST and the next value give the two option items distinct ids for the switch in
	 * onOptionsItemSelected.
	 */
	private static final int MENU_SETTINGS = Menu.FIRST;
	private static final int MENU_FAQ = Menu.FIRST + 1;
	/**
	 * Row labels; itemClickListener switches on the list position, so reordering this array means
	 * changing its cases too.
	 */
	public final String[] resourcesItems = {"Yoga News","Yoga eBooks"};
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        
        //find the upper boxes
        cBox = (TextView)findViewById(R.id.courses);
        aBox = (TextView)findViewById(R.id.alternatives);
        rBox = (TextView)findViewById(R.id.resources);
        searchButton = (Button)findViewById(R.id.searchbutton);
        searchBox = (EditText)findViewById(R.id.searchbox);
        
        //set the resources box to be active
        rBox.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_box_active));
        
        search.setClass(this, searchResults.class);
        
        //set onclicklistener and go to Courses
        courses.setClass(this, MainActivity.class);
        cBox.setOnClickListener(new View.OnClickListener() {
       		public void onClick(View v) {
       			startActivity(courses);
       		}
       	});
        
        //set onclicklistener and go to Alternatives
        alternatives.setClass(this, Alternatives.class);
        aBox.setOnClickListener(new View.OnClickListener() {
       		public void onClick(View v) {
       			startActivity(alternatives);
       		}
       	});
        
        rList = getListView();
        aa = new IconicAdapter(this);
        rList.setAdapter(aa);
        rList.setOnItemClickListener(itemClickListener);
        
        // open the database
        dataPackage = new Package(new DatabaseHelper(this));
        
        searchButton.setOnClickListener(new View.OnClickListener() {
       		public void onClick(View v) {
       			// String.valueOf turns the editable text into a plain string; an empty box still
       			// starts a search, with an empty query.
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
		MenuItem faq = menu.add(0,MENU_FAQ, 0,"FAQ");
    
		settings.setIcon(android.R.drawable.ic_menu_preferences);
		faq.setIcon(android.R.drawable.ic_menu_help);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
    
		switch (item.getItemId()) {
		case MENU_SETTINGS:
			Intent settings = new Intent();
    		settings.setClass(this, Settings.class);
    		startActivity(settings);
			return true;

		case MENU_FAQ:
			Intent help = new Intent();
			Uri data = Uri.parse("http://www.yogaapp.example/datacall/android/yogatrainer/faq/");
			help.setAction(Intent.ACTION_VIEW);
			help.setData(data);
			startActivity(help);
			return true;
		}
		// Unhandled ids return false so the framework can go on processing the selection.
		return false;
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)  {
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			// The shared search Intent keeps any extra put on it, so after a button search it
			// still carries the last typed query.
			startActivity(search);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> av, View view, int position, long id) {
			
			// Cases follow resourcesItems order, position 0 being the news row and 1 the eBooks
			// row; any other position does nothing.
			switch (position) {
			case 0: //News
				Intent news = new Intent();
				news.setAction(Intent.ACTION_VIEW);
				Uri data = Uri.parse("http://www.yogaapp.example/datacall/yogatrainer/news/");
				news.setData(data);
				startActivity(news);
				break;
			case 1:
				Intent ebooks = new Intent();
				ebooks.setAction(Intent.ACTION_VIEW);
				Uri ebooksData = Uri.parse("http://www.yogaapp.example/datacall/yogatrainer/podcasts/");
				ebooks.setData(ebooksData);
				startActivity(ebooks);
				break;
			}
		}
	};
	
	class IconicAdapter extends ArrayAdapter<String> {
		ListActivity context;
		
		IconicAdapter(ListActivity context) {
			super(context, R.layout.main_layout, R.id.menuItem, resourcesItems);
			this.context = context;
		}
		
		//get the row layout
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is not reused; only the menuItem
			// text is set, from resourcesItems.
			View main_row_layout = context.getLayoutInflater().inflate(R.layout.main_layout, null);
			TextView item = (TextView)main_row_layout.findViewById(R.id.menuItem);
			item.setText(resourcesItems[position]);
			
			return main_row_layout;
		}
	}
}
