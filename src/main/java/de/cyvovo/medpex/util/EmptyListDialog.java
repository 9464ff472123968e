package de.cyvovo.medpex.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import de.cyvovo.medpex.R;

/**
 * Asks before a list is emptied: the cart (argument listType "cartlist") or the memo list. A yes is
 * reported to the host activity, which must be a NoticeDialogListener.
 */
public class EmptyListDialog extends DialogFragment {

	public interface NoticeDialogListener {
		public void onDialogPositiveClick(DialogFragment dialog);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		boolean cart = "cartlist".equals(getArguments().getString("listType"));
		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.emptyListDialog_title)
				.setMessage(cart ? R.string.emptyListDialog_messageCart : R.string.emptyListDialog_messageMemo)
				.setPositiveButton(R.string.emptyListDialog_yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						((NoticeDialogListener) getActivity()).onDialogPositiveClick(EmptyListDialog.this);
					}
				})
				.setNegativeButton(R.string.emptyListDialog_no, null)
				.create();
	}
}
