package com.sollero.sunbreakfast;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the screens pushed on it so that logging out can close them all at once.
 */
public class ActivityManager {
	private static ActivityManager instance;
	private List<Activity> activityList = new ArrayList<Activity>();

	public static synchronized ActivityManager getInstance() {
		if (instance == null) {
			instance = new ActivityManager();
		}
		return instance;
	}

	public void pushOneActivity(Activity activity) {
		activityList.add(activity);
	}

	public void finishAllActivity() {
		for (Activity activity : activityList) {
			activity.finish();
		}
		activityList.clear();
	}
}
