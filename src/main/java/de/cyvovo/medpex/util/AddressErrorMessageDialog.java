package de.cyvovo.medpex.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import de.cyvovo.medpex.R;

/**
 * Error Message Dialog, with only a button to close it.
 * 
 * 
 */

public class AddressErrorMessageDialog extends DialogFragment {

	public static final String TAG = "AddressErrorMessageDialog";
	/* The activity that creates an instance of this dialog fragment must implement this interface in order to receive
	 * event callbacks. Each method passes the DialogFragment in case the host needs to query it. */

	public static final String ARGUMENT = "errorMessage";

	public interface NoticeDialogListener {
		public void onErrorMessageDialogClick(DialogFragment dialog);
	}

	// Use this instance of the interface to deliver action events
	NoticeDialogListener mListener;

	/**
	 * The dialog has one OK button. Clicking it always reports back through mListener, which
	 * onAttach takes from the host activity.
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// Use the Builder class for convenient dialog construction
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// get error Message from Argument
		Bundle args = getArguments();
		// Callers must set an arguments bundle before showing the dialog. Without one, args is
		// null here and the call throws.
		String errorMessage = args.getString(ARGUMENT);
		// Get Titles
		String button1 = getActivity().getString(R.string.addressErrorMessageDialog_ok);
		builder.setTitle(getActivity().getString(R.string.addressErrorMessageDialog_title));
		// set message of Dialog
		builder.setMessage(errorMessage).setPositiveButton(button1, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Send the positive button event back to the host activity
				mListener.onErrorMessageDialogClick(AddressErrorMessageDialog.this);
			}
		});

		// Create the AlertDialog object and return it
		return builder.create();
	}

	// Override the Fragment.onAttach() method to instantiate the NoticeDialogListener

	@Override
	public void onAttach(Activity activity) {
		// The listener is bound when the dialog is attached. A host that does not implement
		// NoticeDialogListener fails at this point with a ClassCastException naming the activity,
		// not later on click.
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
