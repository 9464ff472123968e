package de.cyvovo.medpex.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Notice with a title, a message and an OK button, both texts given as arguments. It can only be closed
 * with OK, which is reported to the host activity if it is a NoticeDialogListener.
 */
public class NoticeDialog extends DialogFragment {

	public interface NoticeDialogListener {
		public void onNoticeDialogClick(DialogFragment dialog);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();
		setCancelable(false);
		return new AlertDialog.Builder(getActivity())
				.setTitle(args.getString("noticeDialogDialogTitle"))
				.setMessage(args.getString("noticeDialogMessage"))
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						if (getActivity() instanceof NoticeDialogListener) {
							((NoticeDialogListener) getActivity()).onNoticeDialogClick(NoticeDialog.this);
						}
					}
				}).create();
	}
}
