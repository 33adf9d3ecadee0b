/*
 * Shows a list of poses, one row per pose, with the row's menuItem text set to the pose's English
 * name. It reuses a recycled row when the list passes one, and inflates main_layout only when
 * convertView is null.
 */
package com.melnetia.yogatrainer2;

import android.app.ListActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

class PoseAdapter extends ArrayAdapter<Pose>{
	
	List<Pose> poses;
	ListActivity context;
	
	PoseAdapter(ListActivity context,List<Pose> poses){
		super(context, R.layout.main_layout, R.id.menuItem, poses);
		this.poses=poses;
		this.context=context;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		View row=convertView;
		if (row==null){
			LayoutInflater inflater = context.getLayoutInflater();
			// With no parent given, the layout parameters of main_layout's root are not applied to
			// the new row.
			row=inflater.inflate(R.layout.main_layout, null);
		}
		
		TextView item=(TextView)row.findViewById(R.id.menuItem);
		item.setText(poses.get(position).englishName);
		return(row);
	}
}
