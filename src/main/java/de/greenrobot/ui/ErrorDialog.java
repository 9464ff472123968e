/*
 * Picks one of two German messages for a failure and shows it in an alert whose OK button reports
 * a positive result to an optional handler.
 */
package de.greenrobot.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import de.greenrobot.net.error.BackendSysException;

import java.io.IOException;

/** Tells the user of a failure in plain words; network failures get their own text. */
public class ErrorDialog {
	private final String message;
	private SimpleDialog.DialogResultHandler resultHandler;

	private ErrorDialog(String message) {
		this.message = message;
	}

	public static ErrorDialog createErrorDialog(Throwable throwable) {
		// Walks the whole cause chain, so for example a RuntimeException caused by a
		// SocketTimeoutException still gets the connection text.
		for (Throwable th = throwable; th != null; th = th.getCause()) {
			if (th instanceof IOException || th instanceof BackendSysException) {
				return new ErrorDialog("Keine Verbindung zum Server. Bitte prüfen Sie Ihre Internetverbindung und versuchen Sie es erneut.");
			}
		}
		// Any other throwable, and null, gets the general text, since for null the loop above
		// never runs.
		return new ErrorDialog("Leider ist ein Fehler aufgetreten. Bitte versuchen Sie es später erneut.");
	}

	public void setResultHandler(SimpleDialog.DialogResultHandler resultHandler) {
		this.resultHandler = resultHandler;
	}

	public AlertDialog show(Activity activity) {
		AlertDialog dialog = new AlertDialog.Builder(activity).setTitle("Fehler").setMessage(message)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The handler is read at click time, so a handler set after show still
						// gets the result.
						if (resultHandler != null) {
							resultHandler.handleDialogResult(SimpleDialog.Result.POSITIVE);
						}
					}
				}).create();
		dialog.show();
		return dialog;
	}
}
