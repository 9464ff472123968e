/*
 * Fetches the terms text through the request manager and shows it, swapping the progress header
 * for the scroll view. The fragment listens on the event bus only between onResume and onPause, so
 * a reply posted while it is paused never reaches it. Because content then stays null, the next
 * resume requests the text again. After a reply has arrived, later resumes reuse the stored text
 * without asking again.
 */
package de.cyvovo.medpex.ui.mymedpex;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.cyvovo.medpex.App;
import de.cyvovo.medpex.R;
import de.cyvovo.medpex.util.Events;
import de.greenrobot.event.EventBus;

/**
 * Loads and displays the terms and conditions text.
 */
public class TermsAndConditionsFragment extends Fragment {
	private TextView textViewBody;
	private View textContainer;
	private LinearLayout progressBarContainer;
	/**
	 * Holds the last received text; while null, onResume sends a new request.
	 */
	private String content;	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_scrollable_text, null);
		progressBarContainer = (LinearLayout) view.findViewById(R.id.progress_header_terms);
		textViewBody = (TextView)view.findViewById(R.id.textViewBody);
		textContainer = view.findViewById(R.id.scrollViewText);

		return view;
	}
	
	@Override
	public void onResume() {
		// Registered before the request is sent, so the reply event cannot arrive unheard.
		EventBus.getDefault().register(this);

			if(content == null)
				App.get().getRequestManager().requestAsyncTermsAndConditions();
			else
				showText();

		super.onResume();
	}


	@Override
	public void onPause() {		
		super.onPause();

		EventBus.getDefault().unregister(this);	
	}
	
	public void onEventMainThread(Events.ScrollableTextEvent event){
		content = event.value;
		showText();
	}
	
	public void showText(){
		textViewBody.setText(content);
		progressBarContainer.setVisibility(View.GONE);
		textContainer.setVisibility(View.VISIBLE);
	}
	
	// called when the request fails and no text is available 
	public void onEventMainThread(Events.BackendFailureEvent event){		
		// Content stays null, so the next onResume repeats the request.
		progressBarContainer.setVisibility(View.GONE);
	}
}
