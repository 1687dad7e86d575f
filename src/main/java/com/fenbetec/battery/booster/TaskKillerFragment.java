package com.fenbetec.battery.booster;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.format.Time;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

/*
 * Represents Task Killer Tab View.
 * With the View and Functionality for the Task Killer Tab.
 * Task Killer Fragment. Overrides Fragment method onCreateView. 
 * */
public class TaskKillerFragment extends Fragment {

	// AdMob 
	private AdView mAdView;
	private AdRequest mRequest;

	TaskListAdapter adapter;
	private View taskListView;

	// Vibrator
	protected Vibrator vib = null;	


	/**
	 * Get the ListVIew Object
	 * 
	 * @return - ListView Object Representing the Task List View
	 */
	public ListView getListView(){		
		// taskListView is assigned in onCreateView, so this must not be called before the view has
		// been created.
		return (ListView)taskListView.findViewById(R.id.taskListView);				
	}


	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		taskListView = inflater.inflate(R.layout.fragment_task_killer, container, false);

		// Instantiate Vibrator
		vib = (Vibrator)getActivity().getSystemService(Context.VIBRATOR_SERVICE);

		// Set Font
		Typeface face = Typeface.createFromAsset(getActivity().getAssets(), 
				"fonts/calibri.ttf"); 		
		((TextView)taskListView.findViewById(R.id.totalTasksView)).setTypeface(face);
		((TextView)taskListView.findViewById(R.id.taskCountView)).setTypeface(face);
		((CheckBox)taskListView.findViewById(R.id.allCheckBox)).setTypeface(face);

		// Instantiate AdMob
		mAdView = (AdView) taskListView.findViewById(R.id.adView);
		mRequest = new AdRequest.Builder().build();

		// Start loading Ads.
		mAdView.loadAd(mRequest);	


		// Set All CheckBox Listener
		((CheckBox)taskListView.findViewById(R.id.allCheckBox)).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				vib.vibrate(30); // Vibrate
				CheckBox allCheckBox = (CheckBox)v;

				// All CheckBoxes will be checked if All-CheckBox is checked
				TaskListAdapter adapter = (TaskListAdapter)getListView().getAdapter();


				// Getting Number of Task Elements
				int listLength = adapter.getCount();

				// The click has already toggled the box, so its new state is read once and copied
				// to every row.
				boolean checked = allCheckBox.isChecked();
				TaskHolder taskHolder;

				// Set CheckBoxes
				for(int i = 0; i < listLength; i++){
					taskHolder = adapter.getTaskHolder(i);
					// The holder is updated first so that rows without a built view still pick up
					// the state when getView copies it to their checkbox.
					taskHolder.setChecked(checked);
					try{
						// The holder's checkbox stays null until getView binds it, so rows never
						// shown would throw here.
						taskHolder.getCheckBox().setChecked(checked);
					}catch(Exception e){

					}// In case the taskHolder's taskHolder.getCheckBox() is null
				}
			}
		});

		// Set KILL Tasks
		((Button)taskListView.findViewById(R.id.killTasksButton)).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) { // Override Button Click
				vib.vibrate(30); // Vibrate
				ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
				ActivityManager actMgr = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
				TaskListAdapter adapter = (TaskListAdapter)getListView().getAdapter();
				int listLength = adapter.getCount();
				long availableMem;
				int killedCount = 0; // How Many Tasks Were Killed

				// Free memory is captured before killing so the difference can be reported
				// afterwards.
				actMgr.getMemoryInfo(mi);
				availableMem = mi.availMem; // Get Initial Amount of Memory

				TaskHolder taskHolder;

				/* Kills the background processes of each checked package,
				 * so users can choose which ones to kill */
				for(int i = 0; i < listLength; i++){
					taskHolder = adapter.getTaskHolder(i);

					// If CheckBox in Holder is checked then kill Application Package Process
					if(taskHolder.getChecked()){ 						
						actMgr.killBackgroundProcesses(taskHolder.getPackageName());						
						// This counts checked rows that were asked to be killed, not processes
						// confirmed gone.
						killedCount++; // Count to Display As Result of Killing Processes
					}
				}

				// Get Results
				actMgr.getMemoryInfo(mi);
				// For example, 800 MB free before and 950 MB after gives 150 MB freed.
				availableMem = mi.availMem - availableMem; // Amount of RAM Freed

				// Remove Items from Task List
				adapter.removeCheckedItems();

				// Update Total Count
				((TextView)taskListView.findViewById(R.id.taskCountView)).setText(""+ adapter.getCount());

				// Get Time
				Time time = new Time(Time.getCurrentTimezone());
				time.setToNow();

				// Free memory can drop while other processes allocate, so a negative difference is
				// shown as 0.
				if(availableMem < 0){
					availableMem = 0;
				}
				// mi now holds the post-kill reading.
				showKilledDialog(killedCount, availableMem, mi.availMem, time);
			}
		});


		// Populate ListView
		populateListView();

		// Return View to Main View
		return taskListView;
	}


	@SuppressLint("NewApi")
	public void populateListView(){

		// tasks and taskName are filled together, so index i refers to the same process in both.
		ArrayList<ActivityManager.RunningAppProcessInfo> tasks = new ArrayList<ActivityManager.RunningAppProcessInfo>();
		ArrayList<String> taskName = new ArrayList<String>();

		FragmentActivity a = getActivity();

		// getActivity() is null once the fragment is detached, for example when the delayed
		// refresh fires after leaving the screen.
		if(a != null){ // Only when this Fragment is attached to an Activity

			ActivityManager actMgr = (ActivityManager) a.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningAppProcessInfo> processes = actMgr.getRunningAppProcesses();

			for (ActivityManager.RunningAppProcessInfo pi : processes)
			{
				tasks.add(pi);
				taskName.add(pi.processName);
			}

			// Check All-CheckBox
			((CheckBox)taskListView.findViewById(R.id.allCheckBox)).setChecked(true);

			ListView listView = (ListView)taskListView.findViewById(R.id.taskListView);		

			ActivityManager.RunningAppProcessInfo[] taskInfos = new ActivityManager.RunningAppProcessInfo[tasks.size()];
			taskInfos = tasks.toArray(taskInfos);
			String[] appNames = new String[taskName.size()];
			appNames = taskName.toArray(appNames);		

			// The field is replaced on every refresh. The item click listener reads the field, so
			// it always uses the current adapter.
			adapter = new TaskListAdapter(getActivity(), taskInfos, appNames);		

			// Set TaskListAdapter to this ListView
			listView.setAdapter(adapter);

			// Set View of Total Task Count
			TextView totalTask = (TextView)taskListView.findViewById(R.id.taskCountView);
			totalTask.setText(""+ tasks.size());

			// Set List View Item click Listener
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {

					// The clicked row has been displayed, so its
					// holder already has a checkbox.
					TaskHolder taskHolder = adapter.getTaskHolder(position);
					vib.vibrate(30); // Vibrate
					// The checkbox is toggled first, then its state is copied into the holder that
					// the kill button reads.
					taskHolder.getCheckBox().setChecked(!taskHolder.getCheckBox().isChecked());
					taskHolder.setChecked(taskHolder.getCheckBox().isChecked());

				}

			});	
		}
	}


	/**
	 * Shows Dialog After Tasks Have Been Killed
	 * 
	 * @param killCount - Number of Tasks Killed
	 * @param amountFreed - Amount of Memory Freed
	 * @param currMemory - Current Available Memory
	 * @param t - Time of Killing Operation
	 */
	@SuppressLint("NewApi")
	public void showKilledDialog(int killCount, long amountFreed, long currMemory, Time t){

		Log.e("PARAM INT", killCount+"");

		final Dialog dialog = new Dialog(getActivity());
		float minutes = BatteryCalcs.getMinutesLeft(getActivity());

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.task_kill_dialog);

		// Set Typefaces
		Typeface face = Typeface.createFromAsset(getActivity().getAssets(), 
				"fonts/calibri.ttf"); 
		((TextView)dialog.findViewById(R.id.btView)).setTypeface(face);
		((TextView)dialog.findViewById(R.id.tlView)).setTypeface(face);
		((TextView)dialog.findViewById(R.id.pkView)).setTypeface(face);
		((TextView)dialog.findViewById(R.id.boostTimeView)).setTypeface(face);
		((TextView)dialog.findViewById(R.id.boostTimeView)).setText(String.format("%d:%02d", t.hour, t.minute));
		((TextView)dialog.findViewById(R.id.tLeftView)).setTypeface(face);
		((TextView)dialog.findViewById(R.id.tLeftView)).setText("" + (int)(minutes/60) + "h " + (int)(minutes%60) + "m");
		((TextView)dialog.findViewById(R.id.killedCntView)).setTypeface(face);
		((TextView)dialog.findViewById(R.id.killedCntView)).setText(""+ killCount);


		Button ok = (Button)dialog.findViewById(R.id.okButton);

		ok.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Refresh the task list a few seconds later
				new Handler().postDelayed(new Runnable() {
					public void run() {
						populateListView();

					}
				}, 5000);
				dialog.dismiss();

				((MainActivity)getActivity()).onOkBtnClick();
			}
		});

		dialog.show();


	}
}
