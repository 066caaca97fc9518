/*
 * Keeps a process-wide list of activities, in order of push, so that all of them can be finished
 * at once before the process exits.
 */
package cn.belbeno.paypos.util;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

public class ActivityStack {
	
	private static ActivityStack instance = new ActivityStack();
	
	private ActivityStack() {
		
	}
	
	public static ActivityStack getInstance() {
		return instance;
	}
	
	private List<Activity> activities = new LinkedList<Activity>();

	public void push(Activity activity) {
		activities.add(activity);
	}
	
	public void remove(Activity activity) {
		activities.remove(activity);
	}
	
	/**
	 * System.exit runs after the loop, so this call never returns normally.
	 */
	public void finishAll() {

		
		for (Activity activity : activities) {
   		 activity.finish();
   		}

   		System.exit(0);
	}
}
