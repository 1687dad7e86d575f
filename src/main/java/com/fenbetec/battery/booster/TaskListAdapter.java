package com.fenbetec.battery.booster;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/*
 * Represents the ListView that will be displayed in the Task Killer Screen
 * It holds the Task Items that will be displayed for the User
 * Extends ArrayAdapter
 * */
public class TaskListAdapter extends ArrayAdapter<String>{

	private final Activity context;
	private final Typeface face; // The rows' font, read once for all rows
	/**
	 * tasks, taskElements and names are parallel arrays: index i describes one process in all
	 * three.
	 */
	private RunningAppProcessInfo[] tasks;
	private TaskHolder[] taskElements;
	private String[] names;

	// Constructor Initializes Task Element Array. It is not yet connected to checkBoxes though
	public TaskListAdapter(Activity context, RunningAppProcessInfo[] tasks, String[] names){
		// The ArrayAdapter keeps the original names array. getCount is overridden so the row count
		// follows taskElements after removals.
		super(context, R.layout.task_list, names);
		this.context = context;
		this.face = Typeface.createFromAsset(context.getAssets(), "fonts/calibri.ttf");
		this.tasks = tasks;
		this.names = names;
		this.taskElements = new TaskHolder[tasks.length];

		// Create Task Holders and Set checkboxes to all checked in view
		for(int i = 0; i < taskElements.length; i++){
			// Every row starts checked, with its package name so that rows never shown can be killed.
			// The checkbox is bound later, in getView.
			taskElements[i] = new TaskHolder(null, names[i], true); // checked, no checkbox yet
		}
	}

	@Override
	public int getCount(){
		return taskElements.length;
	}

	public TaskHolder getTaskHolder(int index){
		return taskElements[index];
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View recycledView, ViewGroup parent){
		PackageManager pm = context.getPackageManager();
		String pkgName = names[position];	

		LayoutInflater inflater = context.getLayoutInflater();
		// A new row is inflated on every call, and the holder is rebound to that row's checkbox,
		// so it always points at the newest view.
		View rowView = inflater.inflate(R.layout.task_list, null, true);
		((TextView)rowView.findViewById(R.id.appNameTextView)).setTypeface(face);
		TaskHolder taskHolder = taskElements[position];

		// Get Reference to TaskHolder and associate it to the CheckBox of the current view
		taskHolder.setCheckBox((CheckBox)rowView.findViewById(R.id.checkBox));
		taskHolder.setPackageName(pkgName);
		taskHolder.setId(tasks[position].pid);

		try {
			// The names are process names. A process name that is not an installed package throws
			// here, and the row shows the raw name instead.
			pm.getPackageInfo(pkgName, PackageManager.GET_META_DATA);
			((ImageView)rowView.findViewById(R.id.iconImageView)).setImageDrawable(pm.getApplicationIcon(pkgName));
			ApplicationInfo info = pm.getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
			((TextView)rowView.findViewById(R.id.appNameTextView)).setText(pm.getApplicationLabel(info));
		}
		catch(PackageManager.NameNotFoundException e){
			((TextView)rowView.findViewById(R.id.appNameTextView)).setText(pkgName);
		}

		// The check state lives in the holder, so it survives rows being rebuilt while scrolling.
		taskHolder.getCheckBox().setChecked(taskHolder.getChecked());
		// The position tag lets the shared click logic find this row's holder.
		taskHolder.getCheckBox().setTag(position);

		taskHolder.getCheckBox().setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				CheckBox cb = (CheckBox)v;
				Vibrator vib = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
				vib.vibrate(30); // Vibrate
				int pos = (Integer) cb.getTag(); 
				// The click has already toggled the box, so its current state is stored.
				taskElements[pos].setChecked(cb.isChecked());
			}

		});

		return rowView;

	}

	/**
	 * Removes the checked tasks after they have been killed, keeping tasks and task holders in step
	 */
	public void removeCheckedItems(){
		ArrayList<RunningAppProcessInfo> newTasks = new ArrayList<RunningAppProcessInfo>();
		ArrayList<String> newNames = new ArrayList<String>();
		ArrayList<TaskHolder> newHolders = new ArrayList<TaskHolder>();

		// Unchecked rows are kept at the same new index in all three lists, so the arrays stay
		// parallel.
		for(int i = 0; i < taskElements.length; i++){
			if(!taskElements[i].getChecked()){
				newTasks.add(tasks[i]);
				newNames.add(names[i]);
				newHolders.add(taskElements[i]);
			}
		}

		// Keep only the unchecked elements
		tasks = new RunningAppProcessInfo[newTasks.size()];
		tasks = newTasks.toArray(tasks);
		names = new String[newNames.size()];
		names = newNames.toArray(names);
		taskElements = new TaskHolder[newHolders.size()];
		taskElements = newHolders.toArray(taskElements);

		this.notifyDataSetChanged(); // Generate View from Data
	}
}
