/*
 * Keeps an activity's MyAsyncTasks across activity recreation. The constructor takes the helper
 * from the previous instance, rebinds each of its tasks to the new activity through swapActivity
 * and adopts them. onDestroy lets each task drop its dialogs. getAsyncTasks returns the live list,
 * not a copy.
 */
package de.greenrobot;

import android.app.Activity;

import java.util.ArrayList;

public class MyAsyncTaskActivityHelper {
	
	private final ArrayList<MyAsyncTask<?, ?, ?>> asyncTasks = new ArrayList<MyAsyncTask<?,?, ?>>();

	public MyAsyncTaskActivityHelper(Activity activity, MyAsyncTaskActivityHelper savedActivityHelper) {
		if (savedActivityHelper != null) {
			ArrayList<MyAsyncTask<?, ?, ?>> savedAsyncTasks = savedActivityHelper.getAsyncTasks();
			for (MyAsyncTask<?, ?, ?> asyncTask : savedAsyncTasks) {
				asyncTask.swapActivity(activity);
			}
			asyncTasks.addAll(savedAsyncTasks);
		}
	}

	public void onDestroy() {
		for (MyAsyncTask<?, ?, ?> asyncTask : asyncTasks) {
			asyncTask.handleActivityOnDestroy();
		}
	}
	
	public ArrayList<MyAsyncTask<?, ?, ?>> getAsyncTasks() {
		return asyncTasks;
	}

	public void addTask(MyAsyncTask<?, ?, ?> asyncTask) {
		asyncTasks.add(asyncTask);
	}

	public void removeTask(MyAsyncTask<?, ?, ?> asyncTask) {
		asyncTasks.remove(asyncTask);
	}
	
}
