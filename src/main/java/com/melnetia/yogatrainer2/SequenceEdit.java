/*
 * Shows the poses of one course, picked by the "course_id" extra, as a list and lets the user add
 * or remove them. onCreate loads the Course through a Package built over a DatabaseHelper.
 * refreshList then rebuilds the adapter from getCPoses after creation, after PoseList returns and
 * after each removal. A long press stores the pressed row in lastPosition, which the remove
 * handler reads to find the pose to delete. When the course has no poses, the options menu opens
 * by itself half a second after resume.
 */
package com.melnetia.yogatrainer2;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

public class SequenceEdit extends ListActivity {

	private static final int MENU_ADD = Menu.FIRST;
	/**
	 * Shares its value with MENU_ADD, but MENU_REMOVE is only added to the context menu and
	 * MENU_ADD only to the options menu, so the two never sit in the same menu.
	 */
	private static final int MENU_REMOVE = Menu.FIRST;
	
	TextView noResults;
	private Course currentSequence;
	Package dataPackage;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sequence);
		
		dataPackage = new Package(new DatabaseHelper(this));

		Intent i = getIntent();
		// Falls back to -1 when the starting intent carries no course_id.
		int course_id = i.getIntExtra("course_id", -1);
		
		currentSequence = dataPackage.getCourseByID(course_id);
		noResults = (TextView) findViewById(R.id.noResults);
		
		registerForContextMenu(getListView());
		
		refreshList();
		
	}

	private void refreshList() {
		
		if(currentSequence != null)
		{
			// Sets the Course's isCPosesDirty flag before getCPoses is read, on every refresh, so
			// both the new adapter and the empty check follow a read made with the flag raised.
			currentSequence.isCPosesDirty = true;
			setListAdapter(new SequenceCAdapter(this, currentSequence.getCPoses()));
			noResults.setVisibility(currentSequence.getCPoses().isEmpty() ? View.VISIBLE : View.GONE);
		}
	}
	
	protected void onResume()
	{
		super.onResume();
		
		// Empty sequence: open the menu so a pose can be added
		if(currentSequence.getCPoses().size() == 0)
		new Handler().postDelayed( new Runnable() {
			public void run() 
			{
				// Runs 500 ms after onResume, posted through a Handler on the main thread rather
				// than called during onResume itself.
				openOptionsMenu();
    		}
		}, 500 );

	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		final MenuItem add = menu.add(0, MENU_ADD, 1, "Add New Pose");
		add.setIcon(android.R.drawable.ic_menu_add);
		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		Intent i;
		
		switch (item.getItemId()) 
		{
			//Add 
			case MENU_ADD:
			{
				i = new Intent();
				i.setClass(this, PoseList.class);
				// PoseList is given this course's id; the request code 1 is never checked in
				// onActivityResult.
				i.putExtra("course_id", currentSequence._id);
				startActivityForResult(i,1);
				return true;
			}
			//Default
			default:
				return super.onOptionsItemSelected(item);
		}

	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);	
		
		// Refreshes for any request and result code, so the list is rebuilt even when the user
		// backs out of PoseList.
		refreshList();
	}
	
	//STUFF FOR CONTEXT MENU
	int lastPosition = -1;

	/**
	 * lastPosition above holds the row index of the last long press, or -1 until a context menu
	 * has been opened; it is stored here because onContextItemSelected receives only the MenuItem.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu , View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		// Get ID of item being pressed
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

	    // Update selected item (potential delete click)
		lastPosition = info.position;
		
		menu.add(0, MENU_REMOVE, 1, "REMOVE");		
	    
		super.onCreateContextMenu(menu, v, menuInfo);
	}	
	
	@Override
	public boolean onContextItemSelected(MenuItem item) 
	{
		switch (item.getItemId())
		{			
			//REMOVE
			case MENU_REMOVE:
			{
				// Both the id and the pose name are read before deleteSequenceCPose, while the
				// entry still sits at lastPosition.
				int cposeid = currentSequence.getCPoses().get(lastPosition)._id;
				String nameremoved = currentSequence.getCPoses().get(lastPosition).getPose().englishName + " removed.";
				currentSequence.deleteSequenceCPose(cposeid);

				Toast.makeText(this, nameremoved, Toast.LENGTH_LONG).show();
				// Rebuilds the list so the removed row disappears, and noResults shows if that was
				// the last pose.
				refreshList();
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
		
		// refreshList also shows or hides noResults as the list changes.
		if(currentSequence.getCPoses().isEmpty())
		{
			noResults.setVisibility(View.VISIBLE);		
		}
		
	}

	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_SEARCH) 
		{
			Intent i = new Intent();
			// Starts searchResults with no query extra; the key event still goes on to super
			// below.
			i.setClass(this, searchResults.class);
			startActivity(i);
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	class SequenceCAdapter extends ArrayAdapter<CPose> 
	{
		List<CPose> cposes;
		ListActivity context;

		SequenceCAdapter (ListActivity context, List<CPose> cposes) 
		{
			// R.id.menuItem is the text view the base ArrayAdapter would fill, but getView below
			// sets each row's texts itself.
			super(context, R.layout.main_layout, R.id.menuItem, cposes);

			this.cposes = cposes;
			this.context = context;
		}

		public View getView(int position, View convertView, ViewGroup parent) 
		{
			View row = convertView;

			if (row == null) 
			{
				// Inflated with no parent; a recycled convertView skips this step.
				row = context.getLayoutInflater().inflate(R.layout.main_layout , null);
			}

			TextView item = (TextView) row.findViewById(R.id.menuItem);
			TextView description = (TextView) row.findViewById(R.id.description);

			// Each row shows the pose's englishName as its title and its hindiName in
			// R.id.description below it.
			String englishName = cposes.get(position).getPose().englishName;
			String hindiName = cposes.get(position).getPose().hindiName;

			// Both are set on every call, so a recycled row keeps no text of another pose.
			item.setText(englishName);
			description.setText(hindiName);
			return row;
		}
	}
}
