/*
 * Lazily created singleton holding process-wide references to a reading activity, a settings
 * activity, and lists and maps of activities keyed by string. Setters replace the stored
 * references. The two list getters create an empty list on first access, so they never return
 * null, while getViewPachSource returns null until it is set. The clear methods finish the held
 * activity and drop the reference, so a fresh one can be registered.
 */
package com.galvovex.apabi.util;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ApplicationUtil extends Application {
	
	//单例的方式来实例化
	private static ApplicationUtil instance = null;
	private  Activity readingActivity = null;  //全局的ReadingActivity引用
	private  Activity settingsActivty = null;  //全局的SettingsActivity引用
	
	private Map<String, Activity> activityLaunchSource = null;  //全局的PageView 与Activity的映射
	private List<Activity> activitys = null;
	private List<Map<String, Activity>> activitysLuanchSource = null; 
	private ApplicationUtil(){}
	/**
	 * The first call builds the instance with the private constructor; later calls return that
	 * same object.
	 */
	public  static ApplicationUtil getInstance(){
		if(instance == null)
			instance = new ApplicationUtil();
		
		return instance;
	}
	
	
	public void setReadingActivity(Activity readingActivity){
		this.readingActivity = readingActivity;
	}
	
	public Activity getReadingActivity(){
		return this.readingActivity;
	}
	
	public void setViewPachSource(Map<String, Activity> viewPachSource){
		this.activityLaunchSource = viewPachSource;
	}
	
	public Map<String, Activity> getViewPachSource(){		
		return this.activityLaunchSource;
	}
	
	public void setViews(List<Activity> views){
		this.activitys = views;
	}
	
	public List<Activity> getViews(){	
		if(null == activitys){
			activitys = new ArrayList<Activity>();
		}
		return this.activitys;
	}
	
	public void setActivitysPachSource(List<Map<String, Activity>> activitysPachSource){
		this.activitysLuanchSource = activitysPachSource;
	}
	
	public List<Map<String, Activity>> getActivitysPachSource(){	
		if(null == activitysLuanchSource)
			activitysLuanchSource = new ArrayList<Map<String,Activity>>();
		return this.activitysLuanchSource;
	}
	//清除全局变量，可以重新更新布局
	public void clearReaingAtv(){
		// Finishing before nulling closes the activity; a second call does nothing because the
		// reference is then null.
		if(readingActivity != null){
			readingActivity.finish();
			readingActivity = null;
		}
		
	}
	
	public void clearSettingsAtv(){
		if(settingsActivty != null){
			settingsActivty.finish();
			settingsActivty = null;
		}
		
	}
	public void setSettingsActivty(Activity settingsActivty) {
		this.settingsActivty = settingsActivty;
	}
	
	public Activity getSettingsActivty() {
		return settingsActivty;
	}
	

}
