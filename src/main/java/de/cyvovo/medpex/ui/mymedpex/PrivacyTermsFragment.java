/*
 * Shows the privacy terms text, which is fetched through the request manager. A progress view
 * stays visible until the text arrives in a ScrollableTextEvent or a BackendFailureEvent hides it.
 * The text is kept in content, so later resumes redisplay it without a new request. Events reach
 * the fragment only between onResume and onPause.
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

public class PrivacyTermsFragment extends Fragment {

    private LinearLayout progressBarContainer;
    private TextView textViewBody;
    private View textContainer;
    /**
     * Null until the first ScrollableTextEvent arrives. While it is null, each resume sends a new
     * request.
     */
    private String content;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_scrollable_text, null);
        progressBarContainer = (LinearLayout) view.findViewById(R.id.progress_header_terms);
        textViewBody = (TextView) view.findViewById(R.id.textViewBody);
        textContainer = view.findViewById(R.id.scrollViewText);
        return view;
    }

    @Override
    public void onResume() {
        // Registers before the request is sent, so the answering event can reach this fragment.
        EventBus.getDefault().register(this);
        if (content==null) {
            App.get().getRequestManager().requestAsyncPrivacyTerms();
        }
        else {
            showText();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // A text that arrives while paused is not delivered, so content stays null and the next
        // resume requests it again.
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(Events.ScrollableTextEvent event) {
        content = event.value;
        showText();
    }

    /**
     * Swaps the progress view for the scrolling text.
     */
    public void showText() {
        textViewBody.setText(content);
        progressBarContainer.setVisibility(View.GONE);
        textContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Only the progress view is hidden and content stays null, so the next resume retries the
     * request.
     */
    public void onEventMainThread(Events.BackendFailureEvent event) {
        progressBarContainer.setVisibility(View.GONE);
    }
}
