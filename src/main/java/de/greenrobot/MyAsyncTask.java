/*
 * AsyncTask base that wraps background work with UI feedback. onPreExecute disables the registered
 * view hierarchies and shows the configured progress: an indeterminate title bar, a ProgressDialog
 * built from a message resource, or an activity-managed dialog by id. doInBackground times the
 * subclass's doInBackground2 and stores any Throwable instead of letting it propagate.
 * onPostExecute or onCancelled then dismisses progress and re-enables the views, and after a
 * failure an error dialog may appear and finish the activity when closed. swapActivity rebinds the
 * task to a new activity and re-shows any progress or error dialog still pending, so the
 * configuration calls must come before execute.
 */
package de.greenrobot;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;

import de.greenrobot.ui.ErrorDialog;
import de.greenrobot.ui.SimpleDialog;
import de.greenrobot.ui.UiDisabler;

import java.util.ArrayList;
import java.util.List;

public abstract class MyAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> implements DialogInterface.OnCancelListener {
	/**
	 * Replaced by swapActivity, possibly from another thread; methods copy it into a local before
	 * the null check so one value is used throughout.
	 */
	protected volatile Activity activity;
	protected final String name;
	/**
	 * Set only when doInBackground2 throws; it drives isFailed, isOk and the error dialog.
	 */
	protected Throwable throwable;
	protected long startTime;
	protected long endTime;
	
	/**
	 * initProgress and initProgressDialogId each clear the other's field, so at most one of these
	 * two is set through them.
	 */
	protected Integer progressDialogMsgResId;
	protected Integer progressDialogId;
	private boolean useProgressBarIndeterminate;
	protected boolean showErrorDialog;
	protected boolean finishAfterError;
	private ProgressDialog progressDialog;
	private AlertDialog alertDialogError;
	/**
	 * Views registered before execute; onPreExecute creates one UiDisabler per view and keeps it
	 * in uiDisabler for re-enabling.
	 */
	private final List<View> viewHierarchyToDisable;
	private final List<UiDisabler> uiDisabler;

	/** true, if an error dialog has been shown */
	private boolean errorDialogShown;
	/** true, if progress indication has been shown and not dismissed yet */ 
	private boolean progressIndicationShown;
	
	public MyAsyncTask(Activity activity, String name) {
		this.activity = activity;
		this.name = name;
		// Error dialogs are on by default; finishAfterError is off.
		showErrorDialog = true;
		viewHierarchyToDisable = new ArrayList<View>();
		uiDisabler = new ArrayList<UiDisabler>();
	}

	@Deprecated
	public void showErrorDialog(boolean showOnError) {
		this.showErrorDialog = showOnError;
	}

	public void setShowErrorDialog(boolean showOnError) {
		this.showErrorDialog = showOnError;
	}

	public void setFinishAfterError(boolean finishAfterError) {
		this.finishAfterError = finishAfterError;
	}

	public void initProgress(int progressDialogMsgResId) {
		this.progressDialogMsgResId = progressDialogMsgResId;
		this.progressDialogId = null;
	}

	public void initProgressBarIndeterminate() {
		this.useProgressBarIndeterminate = true;
	}

	public void initProgressDialogId(int progressDialogId) {
		this.progressDialogId = progressDialogId;
		this.progressDialogMsgResId = null;
	}

	public void addViewHierarchyToDisable(View view) {
		viewHierarchyToDisable.add(view);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (viewHierarchyToDisable != null && viewHierarchyToDisable.size() > 0) {
			for (View view : viewHierarchyToDisable) {
				// Each registered view gets its own UiDisabler, kept in uiDisabler so
				// onPostExecute or onCancelled can call reenableViews on it.
				UiDisabler singleUiDisabler = new UiDisabler();
				singleUiDisabler.disableViewHierarchy(view);
				uiDisabler.add(singleUiDisabler);
			}
		}
		
		showProgressIndication();
	}
	
	@Override
	protected final Result doInBackground(Params... params) {
		Result result = null;
		startTime = System.currentTimeMillis();
		// Any Throwable is caught, Errors included; the result then stays null, and endTime stays
		// 0 because it is only set on success.
		try {
			result = doInBackground2(params);
			endTime = System.currentTimeMillis();
			long runtime = endTime - startTime;
			MyLog.d(this + " completed in " + runtime + "ms");
		} catch (Throwable th) {
			long runtime = System.currentTimeMillis() - startTime;
			MyLog.w(this + " failed after " + runtime + "ms");
			throwable = th;
		}
		return result;
	}

	/**
	 * Subclass hook for the actual work; whatever it throws ends up in throwable.
	 */
	protected abstract Result doInBackground2(Params[] params) throws Exception;
	
	@Override
	protected void onPostExecute(Result result) {
		// Progress is dismissed and the views re-enabled before the error dialog is shown.
		dismissProgressIndication();

		if (uiDisabler != null && uiDisabler.size() > 0) {
			for (UiDisabler disabler : uiDisabler) {
				disabler.reenableViews();
			}
		}

		checkShowErrorDialog();
	}
	
	private void checkShowErrorDialog() {
		// errorDialogShown is set even when the activity is null or finishing, so a later
		// swapActivity retries the dialog on the new activity.
		if (throwable != null && showErrorDialog) {
			errorDialogShown = true;
			// Captured so both dialog handlers finish the activity that showed the dialog, even if
			// activity is swapped later.
			final Activity currentActivity = activity; 
			if (currentActivity != null && !currentActivity.isFinishing()) {  
				ErrorDialog errorDialog = ErrorDialog.createErrorDialog(throwable);
				errorDialog.setResultHandler(new SimpleDialog.DialogResultHandler() {
					@Override
					public void handleDialogResult(SimpleDialog.Result result) {
						handleDialogResultOrCancelation(currentActivity);
					}
				});
				alertDialogError = errorDialog.show(currentActivity);
				alertDialogError.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						handleDialogResultOrCancelation(currentActivity);
					}
				});
			}
		}
	}

	/**
	 * Shared by the dialog result and the cancel path; it clears the pending state so swapActivity
	 * will not show the dialog again.
	 */
	private void handleDialogResultOrCancelation(Activity currentActivity) {
		errorDialogShown = false;
		alertDialogError = null;
		if (finishAfterError) {
			currentActivity.finish();
		}
	}


	@Override
	protected void onCancelled() {
		if (uiDisabler != null && uiDisabler.size() > 0) {
			for (UiDisabler disabler : uiDisabler) {
				disabler.reenableViews();
			}
		}
		dismissProgressIndication();
	}
	
	private void showProgressIndication() {
		// The flag is set before the null check, so swapActivity can show the progress once an
		// activity is available.
		progressIndicationShown = true;
		Activity currentActivity = activity;
		if (currentActivity != null) {
			try {
				if (useProgressBarIndeterminate) {
					currentActivity.setProgressBarIndeterminateVisibility(true);
				}
				if (progressDialogMsgResId != null) {
					progressDialog = new ProgressDialog(currentActivity);
					String msg = currentActivity.getString(progressDialogMsgResId);
					progressDialog.setMessage(msg);
					progressDialog.show();
					// Canceling the dialog calls this task's onCancel, which cancels the task.
					progressDialog.setOnCancelListener(this);
				}
				if (progressDialogId != null) {
					currentActivity.showDialog(progressDialogId);
				}
			} catch (RuntimeException th) {
				MyLog.e("Could not show progress for " + this, th);
			}
		}
	}

	private void dismissProgressIndication() {
		progressIndicationShown = false;
		Activity currentActivity = activity;
		if (currentActivity != null) {
			dismissProgressDialogSafe();
			if (useProgressBarIndeterminate) {
				currentActivity.setProgressBarIndeterminateVisibility(false);
				// Reset so that only one dismissal touches the bar; the same holds for
				// progressDialogId below, while progressDialogMsgResId is kept so swapActivity can
				// rebuild the dialog.
				useProgressBarIndeterminate = false;
			}
			if (progressDialogId != null) {
				currentActivity.dismissDialog(progressDialogId);
				progressDialogId = null;
			}
		}
	}

	private void dismissProgressDialogSafe() {
		if (progressDialog != null) {
			try {
				progressDialog.dismiss();
			} catch (RuntimeException ex) {
				MyLog.d("Could not dismiss progressDialog for " + this, ex);
			}
			// Nulled even when dismiss threw, so later calls skip it.
			progressDialog = null;
		}
	}

	@Deprecated
	public void cancel2(boolean mayInterruptIfRunning) {
		cancel(mayInterruptIfRunning);
	}
	
	public boolean isFailed() {
		return throwable != null;
	}
	
	public boolean isOk() {
		// isOk is also true before the task has finished, since throwable is then still null.
		return throwable == null && !isCancelled();
	}
	
	public Throwable getThrowable() {
		return throwable;
	}

	public String getName() {
		return name;
	}

	public long getStartTime() {
		return startTime;
	}
	
	public long getEndTime() {
		return endTime;
	}
	
	public String toString() {
		return "MyAsyncTask \"" + name + "\"";
	}

	@Override
	public void onCancel(DialogInterface arg0) {
		MyLog.d("Progress dialog was canceled - canceling AsyncTask...");
		// true interrupts the background thread if it is running; finishAfterError also applies to
		// this user cancellation.
		cancel(true);
		if (finishAfterError) {
			Activity currentActivity = activity;
			if (currentActivity != null) {
				currentActivity.finish();
			}
		}
	}

	public void swapActivity(Activity activity) {
		this.activity = activity;
		// The new activity is stored at once, but dialog work is posted to the UI thread: the old
		// ProgressDialog is dropped, then pending progress or an unhandled error dialog is shown
		// again on the new activity.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dismissProgressDialogSafe();
				if (progressIndicationShown) {
					showProgressIndication();
				}
				if (errorDialogShown) {
					checkShowErrorDialog();
				}
			}
		});
	}

	/**
	 * Dismisses the dialogs bound to a dying activity but keeps errorDialogShown and
	 * progressIndicationShown, so swapActivity can re-show them later.
	 */
	public void handleActivityOnDestroy() {
		if (alertDialogError != null) {
			alertDialogError.dismiss();
			alertDialogError = null;
		}
		dismissProgressDialogSafe();
	}

}
