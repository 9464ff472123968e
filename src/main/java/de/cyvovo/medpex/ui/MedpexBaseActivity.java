package de.cyvovo.medpex.ui;

import android.app.ActionBar;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;

import de.cyvovo.medpex.util.Events;
import de.greenrobot.event.EventBus;

/**
 * Base of the app's screens: action bar title with the home icon leading back, and the cart
 * registration of MedpexCartActivity undone on pause.
 */
public class MedpexBaseActivity extends FragmentActivity {

	public void initializeActionBar(String title) {
		ActionBar actionBar = getActionBar();
		actionBar.setTitle(title);
		actionBar.setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		// MedpexCartActivity registers for cart changes on every resume, and eventbus throws on a
		// second registration. Only that type is dropped: other registrations (FilterActivity's)
		// stay.
		EventBus eventBus = EventBus.getDefault();
		if (eventBus.isRegistered(this)) {
			eventBus.unregister(this, Events.CartChangedEvent.class);
		}
		super.onPause();
	}
}
