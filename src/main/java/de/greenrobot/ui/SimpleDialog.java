/*
 * Static helpers that build an AlertDialog with one or two buttons, show it at once and return it,
 * reporting the clicked button to a DialogResultHandler as POSITIVE or NEGATIVE. The overloads
 * differ only in taking text directly or as string resource ids, where a title id of 0 means no
 * title. Every button listener comes from createOnClickListener, which pairs a fixed Result with
 * the callback.
 */
package de.greenrobot.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class SimpleDialog {

	public static interface DialogResultHandler {
		public void handleDialogResult(Result result);
	}

	public enum Result {
		NEGATIVE, POSITIVE
	}

	/**
	 * Passing 0 as the title id makes the resource-id showDialog show no title; the buttons use
	 * the platform's yes and no strings.
	 */
	public static AlertDialog showYesNoDialog(Context context, int resIdTextConfirm, DialogResultHandler callback) {
		return showDialog(context, callback, 0, resIdTextConfirm, android.R.string.yes, android.R.string.no);
	}

	public static AlertDialog showOkCancelDialog(Context context, CharSequence textConfirm, DialogResultHandler callback) {
		String ok = context.getString(android.R.string.ok);
		String cancel = context.getString(android.R.string.cancel);
		// Falls back to literal English labels when the platform string is null or empty.
		if (ok==null || ok.length()==0)
			ok = "OK";
		if (cancel==null || cancel.length()==0)
			cancel = "Cancel";
		return showDialog(context, callback, textConfirm, ok, cancel);
	}

	public static AlertDialog showDialog(Context context, DialogResultHandler callback, CharSequence messageText, CharSequence okButtonText, CharSequence cancelButtonText) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(messageText);
		builder.setPositiveButton(okButtonText, createOnClickListener(Result.POSITIVE, callback));
		builder.setNegativeButton(cancelButtonText, createOnClickListener(Result.NEGATIVE, callback));
		AlertDialog dialog = builder.create();
		dialog.show();
		return dialog;
	}
	
	public static AlertDialog showOkDialog(Context context, DialogResultHandler callback, CharSequence titleText, CharSequence messageText, CharSequence okButtonText) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(titleText);
		builder.setMessage(messageText);
		builder.setPositiveButton(okButtonText, createOnClickListener(Result.POSITIVE, callback));
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
		return alertDialog;
	}

	public static AlertDialog showOkDialog(Context context, DialogResultHandler callback, CharSequence messageText, CharSequence okButtonText) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(messageText);
		builder.setPositiveButton(okButtonText, createOnClickListener(Result.POSITIVE, callback));
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
		return alertDialog;
	}

	public static AlertDialog showOkDialog(Context context, DialogResultHandler callback, int resIdTitle, int resIdMessage, int resIdOkButtonLabel) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// A title id of 0 leaves the dialog untitled.
		if (resIdTitle != 0) {
			builder.setTitle(resIdTitle);
		}
		builder.setMessage(resIdMessage);
		builder.setPositiveButton(resIdOkButtonLabel, createOnClickListener(Result.POSITIVE, callback));
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
		return alertDialog;
	}

	public static AlertDialog showDialog(Context context, DialogResultHandler callback, int resIdTitle, int resIdMessage,
			int resIdPositiveLabel, int resIdNegativeLabel) {
		// Ids are resolved to strings here so that the String overload can be given a null title
		// when the id is 0.
		String title = (resIdTitle==0) ? null : context.getString(resIdTitle);
		String message = context.getString(resIdMessage);
		return showDialog(context, callback, title, message, resIdPositiveLabel, resIdNegativeLabel);
	}
	
	public static AlertDialog showDialog(Context context, DialogResultHandler callback, String title, String message,
			int resIdPositiveLabel, int resIdNegativeLabel) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(resIdPositiveLabel, createOnClickListener(Result.POSITIVE, callback));
		builder.setNegativeButton(resIdNegativeLabel, createOnClickListener(Result.NEGATIVE, callback));
		AlertDialog dialog = builder.create();
		dialog.show();
		return dialog;
	}


	/**
	 * Each button gets its own listener carrying a fixed Result; with a null callback a click only
	 * closes the dialog, and dismissing it with Back calls neither listener, so the handler then
	 * receives nothing.
	 */
	private static DialogInterface.OnClickListener createOnClickListener(final Result result, final DialogResultHandler callback) {
		return new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				if (callback!=null)
					callback.handleDialogResult(result);
			}
		};
	}

}
