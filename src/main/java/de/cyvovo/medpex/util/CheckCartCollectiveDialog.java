package de.cyvovo.medpex.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import de.cyvovo.medpex.R;

/**
 * Error Message Dialog, with a yes and a no button.
 * 
 * 
 */

public class CheckCartCollectiveDialog extends DialogFragment {

	public static final String TAG = "CheckCartCollectiveDialog";
	/* The activity that creates an instance of this dialog fragment must implement this interface in order to receive
	 * event callbacks. Each method passes the DialogFragment in case the host needs to query it. */

	public static final String ARGUMENT = "errorMessage";

	/**
	 * The host must implement both callbacks. ARGUMENT uses the same "errorMessage" key as
	 * AddressErrorMessageDialog.
	 */
	public interface NoticeDialogListener {
		public void onCartCollectiveOrderPositiveClick(DialogFragment dialog);

		public void onCartCollectiveOrderNegativeClick(DialogFragment dialog);
	}

	// Use this instance of the interface to deliver action events
	NoticeDialogListener mListener;

	/**
	 * Yes and no map to the two listener callbacks. Dismissing the dialog any other way, such as
	 * with back, calls neither.
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// Use the Builder class for convenient dialog construction
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// get error Message from Argument
		Bundle args = getArguments();
		// Callers must set an arguments bundle. If the key is missing, the shown text starts with
		// "null" because of the string concatenation below.
		String errorMessage = args.getString(ARGUMENT);

		// The fixed explanatory text is appended on its own line after the caller's message.
		errorMessage += "\n" + getActivity().getString(R.string.checkCartCollectiveDialog_errorMessage);
		// Get Titles
		String button1 = getActivity().getString(R.string.checkCartCollectiveDialog_button1);
		String button2 = getActivity().getString(R.string.checkCartCollectiveDialog_button2);
		builder.setTitle(getActivity().getString(R.string.checkCartCollectiveDialog_title));
		// set message of Dialog
		builder.setMessage(errorMessage).setPositiveButton(button1, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Send the positive button event back to the host activity
				mListener.onCartCollectiveOrderPositiveClick(CheckCartCollectiveDialog.this);

			}
		}).setNegativeButton(button2, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Send the negative button event back to the host activity
				mListener.onCartCollectiveOrderNegativeClick(CheckCartCollectiveDialog.this);

			}
		});

		// Create the AlertDialog object and return it
		return builder.create();
	}

	// Override the Fragment.onAttach() method to instantiate the NoticeDialogListener

	@Override
	public void onAttach(Activity activity) {
		// The listener is bound here, so a host without NoticeDialogListener fails immediately
		// with a ClassCastException.
		super.onAttach(activity);
		// Verify that the host activity implements the callback interface
		try {
			// Instantiate the NoticeDialogListener so we can send events to the host
			mListener = (NoticeDialogListener) activity;
		} catch (ClassCastException e) {
			// The activity doesn't implement the interface, throw exception
			throw new ClassCastException(activity.toString() + " must implement NoticeDialogListener");
		}
	}
}
