package de.cyvovo.medpex.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.AutoCompleteTextView;

import de.cyvovo.medpex.App;

/**
 * Requests search suggestions for the text of a search field once it is as long as the field's
 * threshold. The answer comes as SuggestQueriesResultEvent.
 */
public class SuggestionTextWatcher implements TextWatcher {

	private final AutoCompleteTextView textView;

	public SuggestionTextWatcher(AutoCompleteTextView textView) {
		this.textView = textView;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		String query = s.toString().trim();
		// A picked suggestion replaces the text; it needs no suggestions of its own.
		if (!textView.isPerformingCompletion() && query.length() >= textView.getThreshold()) {
			App.get().getRequestManager().requestAsyncSuggestQueries(query);
		}
	}
}
