/*
 * Base activity that puts a cart icon with an item count in the action bar and opens the cart
 * screen when it is tapped. The count arrives as cart-changed events. Each one is stored and the
 * options menu is invalidated, so the rebuilt menu draws the stored count on the new icon.
 * Registration happens on resume and is followed by a count refresh.
 */
package de.cyvovo.medpex.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import de.cyvovo.medpex.App;
import de.cyvovo.medpex.R;
import de.cyvovo.medpex.util.Events;
import de.greenrobot.event.EventBus;

/**
 * Intermediate subclass of the default base activity.
 * 
 */
public class MedpexCartActivity extends MedpexBaseActivity {

	private MenuItem cartIcon;
	private Events.CartChangedEvent lastCartEvent;

	@Override
	public void onResume() {
		super.onResume();

		EventBus.getDefault().register(this, Events.CartChangedEvent.class);
		// update item count in case we had any changes from out
		App.get().getCartManager().updateItemCount();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_start, menu);
		initCartIcon(menu);
		updateCartIconAmount();
		// The filter item of the shared menu is hidden on every screen built on this class.
		menu.findItem(R.id.menu_filter).setVisible(false);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case R.id.menu_cart:
			handleCartClicked();
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}

	// initialize cart icon
	private void initCartIcon(Menu menu) {
		cartIcon = menu.findItem(R.id.menu_cart);
		View actionView = cartIcon.getActionView();
		// The icon uses a custom action view, which does not pass taps to onOptionsItemSelected by
		// itself, so the click is forwarded here.
		actionView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onOptionsItemSelected(cartIcon);
			}
		});
	}

	private void handleCartClicked() {
		Intent intent = new Intent(this, CartActivity.class);
		startActivity(intent);
	}

	private void updateCartIconAmount() {
		// Nothing is drawn until the first event arrives. A count of 0 shows the empty-cart string
		// instead of a number.
		if (cartIcon != null && lastCartEvent != null) {

			String amount = getString(R.string.cart_empty_default_string);
			if (lastCartEvent.itemsInCart != 0) {
				amount = Long.toString(lastCartEvent.itemsInCart);
			}
			View view = cartIcon.getActionView().findViewById(R.id.cartAmount);
			((TextView)view).setText(amount);
		}
	}

	/**
	 * Called by the event bus.
	 * @param event 
	 */
	@SuppressLint("NewApi")
	public void onEventMainThread(Events.CartChangedEvent event) {
		lastCartEvent = event;
		invalidateOptionsMenu();
	}

}
