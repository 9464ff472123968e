package de.cyvovo.medpex.ui.mymedpex;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.TextView;

import de.cyvovo.medpex.R;

import java.util.Calendar;

/**
 * Date picker for the date of birth of the sign-up form; the picked date goes into the form's field
 * as d.M.yyyy, the form the sign-up check expects.
 */
public class BirthdayPickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Calendar today = Calendar.getInstance();
		return new DatePickerDialog(getActivity(), this, today.get(Calendar.YEAR), today.get(Calendar.MONTH),
				today.get(Calendar.DAY_OF_MONTH));
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		((TextView) getActivity().findViewById(R.id.editTextDateOfBirth)).setText(day + "." + (month + 1) + "." + year);
	}
}
