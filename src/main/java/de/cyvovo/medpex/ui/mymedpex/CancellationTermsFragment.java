/*
 * Shows cancellation terms text fetched from the backend, with a progress header until the text or
 * a failure arrives. onResume registers for events and either requests the text or, when content
 * already holds an earlier result, shows it at once. A ScrollableTextEvent stores its value and
 * swaps the progress header for the text, while a BackendFailureEvent only hides the progress.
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

public class CancellationTermsFragment extends Fragment {
	private LinearLayout progressBarContainer;
	private TextView textViewBody;
	private View textContainer;
    private String content;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_scrollable_text, null);
		progressBarContainer = (LinearLayout)view.findViewById(R.id.progress_header_terms);
		textViewBody = (TextView) view.findViewById(R.id.textViewBody);
		textContainer = view.findViewById(R.id.scrollViewText);
		return view;
	}

    @Override
    public void onResume() {
        EventBus.getDefault().register(this);
        // Registration happens before the request so that the result event can reach this
        // fragment.
        if (null == content) {
            App.get().getRequestManager().requestAsyncCancellationTerms();
        } else {
          showText();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(Events.ScrollableTextEvent event) {
        // content survives a pause and resume of the same instance, so no second request is made.
        content = event.value;
        showText();
    }

    public void showText() {
        textViewBody.setText(content);
        progressBarContainer.setVisibility(View.GONE);
        textContainer.setVisibility(View.VISIBLE);
    }

    public void onEventMainThread(Events.BackendFailureEvent event) {
        progressBarContainer.setVisibility(View.GONE);
    }

}
