package de.cyvovo.medpex.util;

import android.content.Context;

/**
 * German labels for the filter group names of the search service. Unknown names are shown as they
 * are.
 */
public class TranslateFilterGroups {

	public TranslateFilterGroups(Context context) {
		// The labels are fixed German texts, so the context is not needed.
	}

	public String translateGerman(String groupName) {
		if ("CompanyName".equals(groupName)) {
			return "Hersteller";
		}
		if ("PharmaceuticalForm".equals(groupName)) {
			return "Darreichungsform";
		}
		if ("PrescriptionRequirement".equals(groupName)) {
			return "Verschreibungspflicht";
		}
		return groupName;
	}
}
