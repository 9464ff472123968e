package de.cyvovo.medpex.util;

import de.cyvovo.medpex.App;
import de.cyvovo.medpex.R;
import de.greenrobot.MyLog;

/** Prescription converter class, to convert prescriptions from integer and string values
 * 
 * 
 */
public class PrescriptionConverter {
	// string constants to identify prescription:
	public static final String PAYSELF = "payself";
	public static final String PRIVATE = "private";
	public static final String PUBLIC = "public";
	public static final String FREEPUBLIC = "freepublic";
	private final String[] prescriptions;

	/**
	 * The resource array order must match the indices used below: 0 payself, 1 private, 2 public,
	 * 3 freepublic. Any length other than four throws.
	 */
	public PrescriptionConverter() {
		prescriptions = App.get().getResources().getStringArray(R.array.details_spinner_options);
		// exactly four prescription types are expected
		if (prescriptions.length != 4)
			throw new RuntimeException("Es müssen genau vier Rezeptarten definiert sein.");
	}

	/** Prescription field value to string.
	 * 
	 * @param prescription
	 *            field
	 * @return Prescription string value */
	public String getPrescription(int prescription) {
		// An out-of-range id logs a warning and returns an empty string instead of throwing.
		if (prescription >= 0 && prescription <= 3) {
			return prescriptions[prescription];
		}

		MyLog.w("No text for prescription id " + prescription);
		return "";
	}

	/** Gets the string saved in the backend.
	 * 
	 * @param prescription
	 *            Stored in backend
	 * @return String which is displayed */
	public String getPrescription(String prescription) {
		// A null or unknown key falls back to the payself text, matching getNumber's default of 0.
		if (PAYSELF.equals(prescription))
			return prescriptions[0];
		else if (PRIVATE.equals(prescription))
			return prescriptions[1];
		else if (PUBLIC.equals(prescription))
			return prescriptions[2];
		else if (FREEPUBLIC.equals(prescription))
			return prescriptions[3];
		// default
		return prescriptions[0];
	}

	/** Number to position in array
	 * 
	 * @param prescription
	 *            String
	 * @return Number found in prescription Array */
	public int getNumber(String prescription) {
		if (prescription == null)
			return 0;
		if (prescription.equals(PAYSELF))
			return 0;
		else if (prescription.equals(PRIVATE))
			return 1;
		else if (prescription.equals(PUBLIC))
			return 2;
		else if (prescription.equals(FREEPUBLIC))
			return 3;
		else
			return 0;
	}
}
