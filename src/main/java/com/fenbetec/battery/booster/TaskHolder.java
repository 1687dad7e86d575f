/*
 * A plain holder whose checked flag, not the CheckBox's, is the row's selection. A boost kills
 * rows that were never drawn, so their state must live here.
 */
package com.fenbetec.battery.booster;

import android.widget.CheckBox;

/*
 * Holds one row of the Task List: its CheckBox, package name, checked state and process id.
 * The checked state is kept here so it survives the row's view being rebuilt.
 * */
public class TaskHolder {

	private CheckBox checkBox;
	private String packageName;
	private boolean checked;
	private int id;

	/**
	 * The id stays 0 until setId is called.
	 */
	public TaskHolder(CheckBox checkBox, String packageName, boolean checked){
		this.checkBox = checkBox;
		this.packageName = packageName;
		this.checked = checked;
	}

	public CheckBox getCheckBox(){
		return checkBox;
	}

	public void setCheckBox(CheckBox checkBox){
		this.checkBox = checkBox;
	}

	public String getPackageName(){
		return packageName;
	}

	public void setPackageName(String packageName){
		this.packageName = packageName;
	}

	public boolean getChecked(){
		return checked;
	}

	public void setChecked(boolean checked){
		this.checked = checked;
	}

	public void setId(int id){
		this.id = id;
	}
}
