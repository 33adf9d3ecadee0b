/*
 * Shows the alternatives screen: a list of four practice options, header boxes leading to the
 * courses and resources screens, a search box and an options menu. onCreate binds the views, sets
 * the target class of each stored Intent and attaches the click listeners, so every handler relies
 * on it having run. A list tap goes through aListener, which picks the screen by row position, and
 * IconicAdapter draws each row from alternativesItems. The search Intent is shared by the button
 * and the hardware search key.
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

public class Alternatives extends ListActivity {
    private static final int MENU_SETTINGS=1;
    private static final int MENU_FAQ=2;
    
    TextView cBox;
    TextView aBox;  
    TextView rBox;
    
    /**
     * Each Intent is created once and reused, with its target class set in onCreate. Extras put on
     * search stay on it, so a later launch carries the last query.
     */
    Intent courses = new Intent();
    Intent resources = new Intent(); 
    Intent search = new Intent(); 
    
    Button searchButton;
    EditText searchBox;
    
    public ListView aList;
    public ArrayAdapter<String> aa;
    
    Package dataPackage;
    
    /**
     * Row order sets the positions aListener switches on: 0 opens a random pose, 1 sequences, 2
     * video guides, 3 voice guides.
     */
    public final String[] alternativesItems = {"Random Pose", "My Sequences", "Video Guides", "Voice Guides"};
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        
        cBox = (TextView) findViewById(R.id.courses);
        aBox = (TextView) findViewById(R.id.alternatives);
        rBox = (TextView) findViewById(R.id.resources);
        searchButton = (Button) findViewById(R.id.searchbutton);
        searchBox = (EditText) findViewById(R.id.searchbox);
        
        // Of the three header boxes only aBox gets the active background, and it has no click
        // listener.
        aBox.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_box_active));
        search.setClass(this, searchResults.class);
        
        // Jumps to the corresponding intent/activity for each box or button
        courses.setClass(this, MainActivity.class);
	    cBox.setOnClickListener(new View.OnClickListener(){
	         public void onClick(View v) {
	        	 startActivity(courses);
	         }
	    });
	    resources.setClass(this, Resources.class);
		rBox.setOnClickListener(new View.OnClickListener(){
		     	public void onClick(View v) {
		     		startActivity(resources);
		     	}
		});
	    
        aList = getListView();
        aa = new IconicAdapter(this);
        aList.setAdapter(aa);
        aList.setOnItemClickListener(aListener);
        
        // Built after the list listener is attached but before any tap can arrive, so case 0 of
        // aListener finds it set.
        dataPackage = new Package(new DatabaseHelper(this));
       	
        searchButton.setOnClickListener(new View.OnClickListener(){
		     	public void onClick(View v) {
		     		// String.valueOf turns the Editable into text, so an empty box sends an empty
		     		// query.
		     		String query = String.valueOf(searchBox.getText());
		     		search.putExtra("searchQuery", query);
		     		startActivity(search);
		     	}
		});
    }
    
    //Create Menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuItem settings = menu.add(Menu.NONE, MENU_SETTINGS, Menu.NONE, "Settings");
        MenuItem faq = menu.add(Menu.NONE, MENU_FAQ, Menu.NONE, "FAQ");

        settings.setIcon(android.R.drawable.ic_menu_preferences);
        faq.setIcon(android.R.drawable.ic_menu_help);

        return true;
    }

    //Menu listener
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The superclass result is ignored. Only the two ids added in onCreateOptionsMenu return
        // true, and any other item returns false.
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
        return false;
    }
    
    // Listens for click on the list
    private AdapterView.OnItemClickListener aListener = new AdapterView.OnItemClickListener() {
	        public void onItemClick(AdapterView<?> av, View v, int position, long id) {
	        	Intent pose, sequence, videoGuide, voiceGuide;	
	        	switch(position){
		        case 0:
		        	pose = new Intent();
					pose.setClass(Alternatives.this, poseView.class);
					// Position 0 starts poseView with the filename of the pose from
					// dataPackage.getRandomPose and with start set to true.
					pose.putExtra("pose", dataPackage.getRandomPose().filename);
					pose.putExtra("start", true);
					startActivity(pose);    		
					break;
		        case 1:
		        	sequence = new Intent();
					sequence.setClass(Alternatives.this, Sequences.class);
					startActivity(sequence);
		        	break;
		        case 2:
		        	videoGuide = new Intent();
					videoGuide.setClass(Alternatives.this, VideoGuide.class);
					startActivity(videoGuide);    	
		        	break;
		        case 3:
		        	voiceGuide = new Intent();
					voiceGuide.setClass(Alternatives.this, VoiceGuide.class);
					startActivity(voiceGuide);    	
		        	break;
		        default:
		        	break;
	        	}
	        }
	    };
	   
    @Override
    public void onStart() {
    	super.onStart();
    	
    }
    
    // Invoked upon terminating the activity
    @Override
    public void onDestroy() {
        super.onDestroy();

    }
	
	//Make search also available from keyboard
	@Override
	public boolean onKeyDown (int keyCode, KeyEvent event){
		// Starts search with whatever query the button last stored, or with none if the button was
		// never used, and then still passes the key on to the default handling.
		if (keyCode == KeyEvent.KEYCODE_SEARCH)
		{
			startActivity(search);
		}
		return super.onKeyDown(keyCode, event);
	}
    
    // Creation of list icon
    class IconicAdapter extends ArrayAdapter<String> {
    	/**
    	 * Kept to reach the hosting activity's layout inflater in getView.
    	 */
    	ListActivity context;
        IconicAdapter(ListActivity context) {
            super(context, R.layout.main_layout, R.id.menuItem, alternativesItems);
    		this.context=context;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

    		// A new row is inflated on every call, without reusing convertView. Its text is taken
    		// from alternativesItems by position, so position 2 gives Video Guides.
    		View main_row_layout = context.getLayoutInflater().inflate(R.layout.main_layout, null);
    		TextView item=(TextView)main_row_layout.findViewById(R.id.menuItem);
        	item.setText(alternativesItems[position]);
            return main_row_layout;
        } 
    }
}
