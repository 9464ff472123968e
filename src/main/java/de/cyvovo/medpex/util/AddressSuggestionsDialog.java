package de.cyvovo.medpex.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import de.cyvovo.medpex.R;

import java.util.List;

/**
 * Dialog listing address suggestions, plus an entry to leave the address uncorrected.
 * 
 * 
 */

public class AddressSuggestionsDialog extends DialogFragment {

	public static final String TAG = "AddressSuggestionsDialog";
	/* The activity that creates an instance of this dialog fragment must implement this interface in order to receive
	 * event callbacks. Each method passes the DialogFragment in case the host needs to query it. */

	public static final String ARGUMENT = "suggestions";

	public interface NoticeDialogListener {
		public void onSuggestionsDialogCorrectAddress(DialogFragment dialog, int position);

		public void onSuggestionsDialogLeaveUncorrected(DialogFragment dialog);
	}

	// Use this instance of the interface to deliver action events
	NoticeDialogListener mListener;
	/**
	 * After onCreateDialog, counter equals the number of suggestions. The click listener uses it
	 * to tell a suggestion from the trailing "uncorrected" entry.
	 */
	private int counter;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// Use the Builder class for convenient dialog construction
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		// Reset before counting so each build of the item list starts at index 0.
		counter = 0;
		int entries = 0;
		List<String> suggestions = null;

		Bundle args = getArguments();
		if (args != null) {
			suggestions = args.getStringArrayList(ARGUMENT);
			if (suggestions != null) {
				entries = suggestions.size();
			}
		}

		// One slot more than the suggestions, for the "leave uncorrected" entry. With no arguments
		// or a null list, only that entry is shown. Example: 3 suggestions give 4 items.
		String[] items = new String[entries + 1];

		if (suggestions != null) {
			for (String s : suggestions) {
				items[counter++] = s;
			}
		}

		items[counter] = getActivity().getString(R.string.addressSuggestionsDialog_uncorrected);

		// Get Titles
		String button1 = getActivity().getString(R.string.emptyListDialog_cancel);
		builder.setTitle(getActivity().getString(R.string.addressSuggestionsDialog_title));

		// set message of Dialog
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int idx) {
				// Indices below counter are passed through as positions in the suggestions list.
				// The last index (3 in the example above) means leave uncorrected.
				if (idx < counter) {
					mListener.onSuggestionsDialogCorrectAddress(AddressSuggestionsDialog.this, idx);
				} else {
					mListener.onSuggestionsDialogLeaveUncorrected(AddressSuggestionsDialog.this);
				}

			}
		}).setPositiveButton(button1, new DialogInterface.OnClickListener() {
			// This button only closes the dialog, and neither listener method is called.
			public void onClick(DialogInterface dialog, int id) {

			}
		});

		// Create the AlertDialog object and return it
		return builder.create();
	}

	// Override the Fragment.onAttach() method to instantiate the NoticeDialogListener

	@Override
	public void onAttach(Activity activity) {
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
