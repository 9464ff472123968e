/*
 * Menu list for the account area, built from a fixed list of entries that each pair a text, an
 * icon and the activity to open. onCreateView hands the list to MyMedpexListViewAdapter.
 * onListItemClick starts the target activity, except that the online memo list and previous orders
 * need a valid login and otherwise show a NoticeDialog naming the entry.
 */
package de.cyvovo.medpex.ui.mymedpex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import de.cyvovo.medpex.App;
import de.cyvovo.medpex.R;
import de.cyvovo.medpex.manager.LoginAssistant;
import de.cyvovo.medpex.util.NoticeDialog;

import java.util.ArrayList;
import java.util.List;

public class MyMedpexFragment extends ListFragment {
	private MyMedpexListViewAdapter listViewAdapter;
	private LoginAssistant loginAssistant;

	/**
	 * The instance initializer below fills this list in display order; onListItemClick relies on
	 * that order, with index 1 as the online memo list and index 2 as the previous orders.
	 */
	private final List<Button> buttons = new ArrayList<MyMedpexFragment.Button>();
	{
		buttons.add(new Button(R.string.mymedpex_btnMemoListLocal, R.drawable.ic_memolist, PhoneMemoListActivity.class));
		buttons.add(new Button(R.string.mymedpex_btnMemoListWeb, R.drawable.ic_memolist, OnlineMemoListActivity.class));
		buttons.add(new Button(R.string.mymedpex_btnPreviousOrders, R.drawable.ic_orders, RecentOrdersActivity.class));
		buttons.add(new Button(R.string.mymedpex_btnPersonalData, R.drawable.ic_personaldata, LoginActivity.class));
		buttons.add(new Button(R.string.mymedpex_btnTermsAndConditions, R.drawable.ic_conditions, TermsAndConditionsActivity.class));
		buttons.add(new Button(R.string.mymedpex_btnPrivacyTerms, R.drawable.ic_conditions,PrivacyTermsActivity.class));
		buttons.add(new Button(R.string.cancellationterms_title, R.drawable.ic_conditions, CancellationTermsActivity.class));
		buttons.add(new Button(R.string.mymedpex_btnCredits,R.drawable.ic_conditions,CreditsActivity.class));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_mymedpex, null);
		listViewAdapter = new MyMedpexListViewAdapter(getActivity(), buttons);
		setListAdapter(listViewAdapter);
		loginAssistant = new LoginAssistant(App.get().getPreferences());
		return view;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		if(buttons.get(position).targetActivity != null) {
			// Positions are fixed indexes, so reordering entries or inserting new ones at or
			// before index 2 means updating these checks. Example: without a valid login, tapping
			// index 2 formats error_notLoggedIn with the previous orders label.
			if(position == 1 && !loginAssistant.isLoginValid()) {
				showErrorDialog(getString(R.string.error_generalTitle), String.format(getString(R.string.error_notLoggedIn),getString(R.string.mymedpex_btnMemoListWeb)));
			} else if(position == 2 && !loginAssistant.isLoginValid()) {
				showErrorDialog(getString(R.string.error_generalTitle), String.format(getString(R.string.error_notLoggedIn),getString(R.string.mymedpex_btnPreviousOrders)));
			} else {
				Intent intent = new Intent(getActivity(), buttons.get(position).targetActivity);
				startActivity(intent);
			}
		}
	}

	public void showErrorDialog(String title, String message) {
		NoticeDialog dialog = new NoticeDialog();
		Bundle b = new Bundle();
		// The title and message are passed as fragment arguments, so they are kept when the dialog
		// is recreated.
		b.putString("noticeDialogDialogTitle", title);
		b.putString("noticeDialogMessage", message);

		dialog.setArguments(b);

		dialog.show(getActivity().getFragmentManager(), "NoticeDialog");
	}

	/**
	 * An inner, non-static class, so getText can call the fragment's getString and resolve the
	 * label each time it is read.
	 */
	final class Button {
		private final int textResId;
		private final int iconResId;
		Class<? extends Activity> targetActivity;

		public Button(int textResId, int iconResId, Class<? extends Activity> activity) {
			this.textResId = textResId;
			this.iconResId = iconResId;
			targetActivity = activity;
		}

		public String getText() {
			return getString(textResId);
		}

		public int getIcon() {
			return iconResId;
		}
	}
}
