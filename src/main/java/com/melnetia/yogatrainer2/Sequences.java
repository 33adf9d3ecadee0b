/*
 * Lists the saved sequences, which are Course objects from Package.getSequences, and lets the user
 * manage them. A tap opens SequenceEdit for that sequence. A long press offers Play, Edit, Rename
 * and Delete through the context menu, and the options menu offers adding a sequence. The selected
 * row is kept in lastSelectedPosition: the tap and context-menu handlers write it, and doEdit,
 * doPlay and the rename and delete actions read it. After an add, rename or delete, the activity
 * finishes and restarts itself with its own intent, so onCreate builds the list again from the
 * data.
 */
package com.melnetia.yogatrainer2;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

public class Sequences extends ListActivity {

	private static final int MENU_ADD = Menu.FIRST;
	/**
	 * Equal to MENU_ADD, but MENU_ADD is used only in the options menu and MENU_PLAY only in the
	 * context menu, so the shared value never meets itself in one menu.
	 */
	private static final int MENU_PLAY = Menu.FIRST;
	private static final int MENU_EDIT = Menu.FIRST +1;
	private static final int MENU_RENAME = Menu.FIRST +2;
	private static final int MENU_DELETE = Menu.FIRST +3;
	
	TextView noResults;
	/**
	 * Index into getSequences of the last tapped or long-pressed row; -1 until one has been.
	 */
	int lastSelectedPosition = -1;
	private Package dataPackage;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sequence);
		
		dataPackage = new Package(new DatabaseHelper(this));
		noResults = (TextView) findViewById(R.id.noResults);

		if(dataPackage != null)
		{
			setListAdapter(new SequenceAdapter(this, dataPackage.getSequences()));
		}

		registerForContextMenu(getListView());
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
				
		//There is no data: open the menu so a sequence can be added
		if(dataPackage.getSequences().size() == 0)
		new Handler().postDelayed( new Runnable() {
			public void run() 
			{
				// With no sequences, the options menu opens 500 ms after resume so that Add New is
				// in reach.
				openOptionsMenu();
    		}
		}, 500 );

	}
	
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		super.onCreateOptionsMenu(menu);

        final MenuItem add = menu.add(0, MENU_ADD, 1, "Add New");
		add.setIcon(android.R.drawable.ic_menu_add);
		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		switch (item.getItemId()) 
		{
			//ADD NEW COURSE
			case MENU_ADD: 
			{	
		        LayoutInflater factory = LayoutInflater.from(this);                 
		        final View textEntryView = factory.inflate(R.layout.alert_dialog_text_entry, null);
		        
		        new AlertDialog.Builder(this)
		            .setTitle("Add a new Sequence")
		            .setView(textEntryView)
		            .setPositiveButton("Save", new DialogInterface.OnClickListener() 
		            {
		                public void onClick(DialogInterface dialog, int whichButton) 
		                {
		                    EditText sequence_input = (EditText) textEntryView.findViewById(R.id.sequence_edit);
		                    String item_input = sequence_input.getText().toString();
		                    
		                    // The text goes to addSequence exactly as typed; nothing checks it
		                    // here.
		                    dataPackage.addSequence(item_input);
		                    // finish followed by startActivity(getIntent()) restarts this screen,
		                    // and the fresh onCreate builds an adapter that includes the new
		                    // sequence.
		                    finish();
		                    startActivity(getIntent());
		                }
		            })
		            .setNegativeButton("Cancel", null)
		            .show();
		        
				return true;
			}
			//Default
			default:
				return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Stored before doEdit is called, because doEdit reads the position from this field rather
		// than taking it as a parameter.
		lastSelectedPosition = position;
		
		doEdit();
		
		super.onListItemClick(l, v, position, id);

	}
	
	private void doEdit()
	{
		// The list is fetched again from dataPackage and indexed by the row position, so it must
		// come back in the adapter's order for the right id to be sent.
		int course_id = dataPackage.getSequences().get(lastSelectedPosition)._id;
		Intent edit = new Intent();
		edit.setClass(this, SequenceEdit.class);						
		edit.putExtra("course_id", course_id);
		startActivity(edit);
	}
	
	private void doPlay()
	{
		Course course = dataPackage.getSequences().get(lastSelectedPosition);
		// Requires more than one pose; for a sequence with zero or one pose this method does
		// nothing.
		if(course.getCPoses().size() > 1)
		{
			int course_id = course._id;
			// Playback starts at the first pose; poseView receives the course id, that pose's id
			// and start=true.
			int cpose_id = course.getCPoses().get(0)._id;
		
			Intent pose = new Intent();
			pose.setClass(this, poseView.class);
			pose.putExtra("course_id", course_id);
			pose.putExtra("cpose_id", cpose_id);
			pose.putExtra("start", true);
			startActivity(pose);
			// This list screen closes once playback has been launched.
			finish();
		}
	}

	/**
	 * The pressed row is recorded in lastSelectedPosition because onContextItemSelected receives
	 * only the MenuItem, not the row.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu , View v, ContextMenu.ContextMenuInfo menuInfo) 
	{
	    // Get ID of item being pressed
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
	    
	    // Update selected item
		lastSelectedPosition = info.position;
		
		//PLAY THE SEQUENCE
		if(dataPackage.getSequences().get(lastSelectedPosition).getCPoses().size() > 1)
			menu.add(0, MENU_PLAY, 1, "Play Sequence");
		// Play is added only when the sequence has the two poses that doPlay needs; Edit, Rename
		// and Delete are always added.
		menu.add(0, MENU_EDIT, 2, "Edit");
	    menu.add(0, MENU_RENAME, 3, "Rename");
	    menu.add(0, MENU_DELETE, 4, "Delete");
	    
		super.onCreateContextMenu(menu, v, menuInfo);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) 
	{
		switch (item.getItemId())
		{
			//PLAY
			case MENU_PLAY:
			{
				doPlay();
				return true;
			}
			//EDIT
			case MENU_EDIT:
			{
				doEdit();
				return true;
			}
			//RENAME
			case MENU_RENAME:
			{
                LayoutInflater factory = LayoutInflater.from(this);                 
                final View textEntryView = factory.inflate(R.layout.alert_dialog_text_entry, null);
                
                new AlertDialog.Builder(this)
                    .setTitle("Edit a Sequence")
                    .setView(textEntryView)
                    .setPositiveButton("Save", new DialogInterface.OnClickListener() 
                    {
                        public void onClick(DialogInterface dialog, int whichButton) 
                        {
        					// The position is read when Save is pressed, not when the dialog
        					// opened, so the rename uses whatever lastSelectedPosition holds at
        					// that moment.
        					int course_id = dataPackage.getSequences().get(lastSelectedPosition)._id;
        					
                            EditText sequence_input = (EditText) textEntryView.findViewById(R.id.sequence_edit);
                            String item_input = sequence_input.getText().toString();
                            
                            dataPackage.editSequence(course_id, item_input);
                            finish();
                            startActivity(getIntent());
                        }
                    })
                    .setNegativeButton("Cancel", null)
                    .show();
                
				return true;
			}
			//DELETE
			case MENU_DELETE:
			{
				//Get the sequence's id
				int course_id = dataPackage.getSequences().get(lastSelectedPosition)._id;
				
				//Remove the sequence
				dataPackage.deleteSequence(course_id);
				
				//Inform the user of removal
				Toast.makeText(this, "Item has been deleted." , Toast.LENGTH_SHORT).show();	
				
				// The id was read before deleteSequence ran; this restart then rebuilds the list
				// without the removed entry.
				finish();
				startActivity(getIntent());
				return true;
			}
			//Default
			default:
				return super.onOptionsItemSelected(item);
		}
	}
	
	public void onStart()
	{
		super.onStart();
		
		// This only ever makes noResults visible; no code in this class hides it again.
		if(dataPackage.getSequences().isEmpty())
		{
			noResults.setVisibility(View.VISIBLE);		
		}
		
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_SEARCH) 
		{
			Intent i = new Intent();
			// Opens searchResults without a query extra; the key event still reaches super.
			i.setClass(this, searchResults.class);
			startActivity(i);
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	class SequenceAdapter extends ArrayAdapter<Course> 
	{
		List<Course> sequences;
		ListActivity context;

		SequenceAdapter (ListActivity context, List<Course> sequences) 
		{
			super(context, R.layout.main_layout, R.id.menuItem, sequences);

			this.sequences = sequences;
			this.context = context;
		}

		public View getView(int position, View convertView, ViewGroup parent) 
		{
			View row = convertView;

			if (row == null) 
			{
				row = context.getLayoutInflater().inflate(R.layout.main_layout, null);
			}

			TextView item = (TextView) row.findViewById(R.id.menuItem);
			TextView description = (TextView) row.findViewById(R.id.description);

			// Each row shows the sequence name as its title and its description beneath; a
			// recycled row has both texts overwritten.
			item.setText(sequences.get(position).name);
			description.setText(sequences.get(position).description);

			return row;
		}
	}
}
