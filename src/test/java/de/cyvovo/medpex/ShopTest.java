package de.cyvovo.medpex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ActionMenuView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import de.cyvovo.medpex.model.Product;
import de.cyvovo.medpex.ui.SearchResultActivity;
import de.cyvovo.medpex.ui.StartActivity;
import de.cyvovo.medpex.ui.mymedpex.MyMedpexFragment;
import de.cyvovo.medpex.ui.productdetails.DetailActivity;
import de.cyvovo.medpex.util.AppUtils;
import de.greenrobot.event.EventBus;
import de.greenrobot.event.util.AsyncExecutor;
import de.greenrobot.utils.CachedWorkExecutor;

/** Base of the app's tests: a fresh server state per test, the app started as the launcher does. */
@RunWith(ShopTestRunner.class)
public abstract class ShopTest {

	private final List<ActivityController<?>> controllers = new ArrayList<>();

	@Before
	public void resetServer() throws Exception {
		URI reset = URI.create(System.getProperty("medpex.shop.url")).resolve("/admin/reset");
		HttpURLConnection connection = (HttpURLConnection) reset.toURL().openConnection();
		connection.setRequestMethod("POST");
		assertEquals(200, connection.getResponseCode());
		connection.disconnect();
	}

	/**
	 * Lets every request the test set off answer on the main thread first: a reply still in flight
	 * when Robolectric resets would stall the event bus for the tests after it.
	 */
	@After
	public void destroyActivities() throws Exception {
		idleUntilAnswered();
		for (int i = controllers.size() - 1; i >= 0; i--) {
			ActivityController<?> controller = controllers.get(i);
			if (!controller.get().isDestroyed()) {
				controller.pause().stop().destroy();
			}
		}
	}

	/** Runs the main looper until the condition holds, while background requests go on. */
	protected static void idleUntil(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		fail("timed out waiting for " + what);
	}

	/** Runs the main looper until every request and image load the app set off has answered. */
	protected static void idleUntilAnswered() throws Exception {
		ThreadPoolExecutor requests = pool(AsyncExecutor.class, App.get().getAsyncExecutor());
		ThreadPoolExecutor images = pool(CachedWorkExecutor.class, null);
		idleUntil("requests answered", () -> requests.getActiveCount() == 0 && requests.getQueue().isEmpty()
				&& images.getActiveCount() == 0 && images.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle());
	}

	private static ThreadPoolExecutor pool(Class<?> type, Object owner) throws Exception {
		Field pool = type.getDeclaredField("threadPool");
		pool.setAccessible(true);
		return (ThreadPoolExecutor) pool.get(owner);
	}

	/**
	 * Starts the app's launcher activity through the manifest, as the launcher would, and waits for
	 * the server's settings, which every start requests.
	 */
	protected StartActivity startApp() {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		StartActivity start = launch(StartActivity.class, intent);
		idleUntil("application settings", () -> App.get().getPreferences().getInt(AppUtils.FREE_SHIPPING_LIMIT, -1) != -1);
		return start;
	}

	/**
	 * On a device a screen is resumed (and listening) before a reply to its first request comes
	 * back; the local server can answer sooner. The event bus reads its subscribers under its own
	 * lock, so holding that lock while the screen starts holds the replies.
	 */
	protected <T extends Activity> T launch(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent);
		synchronized (EventBus.getDefault()) {
			controller.setup();
		}
		controllers.add(controller);
		return controller.get();
	}

	/** Opens the screen that the given one started last, once it has, and checks that it is of the given type. */
	protected <T extends Activity> T next(Activity from, Class<T> type) {
		if (shadowOf(from).peekNextStartedActivity() == null) {
			idleUntil(type.getSimpleName() + " started from " + from.getClass().getSimpleName(), () -> shadowOf(from).peekNextStartedActivity() != null);
		}
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return launch(type, intent);
	}

	/** The back key on a screen: it finishes and goes. */
	protected void close(Activity screen) {
		screen.finish();
		controller(screen).pause().stop().destroy();
	}

	/** The controller of a screen the test launched, to pause and resume it as leaving it and coming back do. */
	protected ActivityController<?> controller(Activity screen) {
		for (ActivityController<?> controller : controllers) {
			if (controller.get() == screen) {
				return controller;
			}
		}
		throw new AssertionError("not launched: " + screen);
	}

	/** Leaves a screen and comes back to it, with what it had asked for answered while it was away. */
	protected void leaveAndReturn(Activity screen) throws Exception {
		controller(screen).pause();
		idleUntilAnswered();
		controller(screen).resume();
	}

	/** The screen's fragment of that type, from either fragment manager, once it is there. */
	protected static <T> T fragment(FragmentActivity activity, Class<T> type) {
		idleUntil(type.getSimpleName(), () -> find(activity, type) != null);
		return find(activity, type);
	}

	private static <T> T find(FragmentActivity activity, Class<T> type) {
		List<Object> fragments = new ArrayList<>(activity.getSupportFragmentManager().getFragments());
		fragments.addAll(activity.getFragmentManager().getFragments());
		for (Object fragment : fragments) {
			if (type.isInstance(fragment)) {
				return type.cast(fragment);
			}
		}
		return null;
	}

	/** Searches with the search bar of the start or a details screen; returns the results screen. */
	protected SearchResultActivity search(Activity screen, String query) {
		screen.findViewById(R.id.buttonStartSearchBarDefault).performClick();
		((TextView) screen.findViewById(R.id.editTextStart)).setText(query);
		screen.findViewById(R.id.buttonStartSearchRequest).performClick();
		return next(screen, SearchResultActivity.class);
	}

	/** Taps the row of the product with that code once the list shows it; returns the product's details screen. */
	protected DetailActivity openProduct(Activity from, ListView list, String code) {
		idleUntil("a row for " + code, () -> position(list.getAdapter(), code) >= 0);
		int position = position(list.getAdapter(), code);
		list.performItemClick(null, position, position);
		return next(from, DetailActivity.class);
	}

	/** The row of the product with that code, or -1. */
	protected static int position(ListAdapter adapter, String code) {
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			if (adapter.getItem(i) instanceof Product && code.equals(((Product) adapter.getItem(i)).getCode())) {
				return i;
			}
		}
		return -1;
	}

	/** Taps entry {@code position} of the start screen's account tab. */
	protected static void accountEntry(StartActivity start, int position) {
		((ViewPager) start.findViewById(R.id.pager)).setCurrentItem(2);
		ListView list = fragment(start, MyMedpexFragment.class).getListView();
		list.performItemClick(row(list, position), position, 0);
	}

	/** Row {@code position} of a list as its adapter lays it out, header rows counted. */
	protected static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	protected static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	protected static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The count on the cart icon of the screen's action bar. */
	protected static String badge(Activity screen) {
		return text(shadowOf(screen).getOptionsMenu().findItem(R.id.menu_cart).getActionView(), R.id.cartAmount);
	}

	/** Selects an item of the screen's options menu as the action bar does, so it reaches the screen's fragments too. */
	protected static void menu(Activity screen, int id) {
		assertTrue(screen.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, shadowOf(screen).getOptionsMenu().findItem(id)));
	}

	/** Scrolls a list to its last row, which asks a paging list for its next page. */
	protected static void scrollToBottom(ListView list) {
		list.setSelection(list.getAdapter().getCount() - 1);
	}

	/** Picks an item of the contextual action bar that checking list rows opened, as its menu does. */
	protected static void actionItem(Activity activity, int id) {
		ShadowLooper.idleMainLooper();
		ViewGroup bar = activity.getWindow().getDecorView().findViewById(com.android.internal.R.id.action_context_bar);
		ActionMenuView menu = null;
		for (int i = 0; i < bar.getChildCount(); i++) {
			menu = bar.getChildAt(i) instanceof ActionMenuView ? (ActionMenuView) bar.getChildAt(i) : menu;
		}
		assertTrue(menu.getMenu().performIdentifierAction(id, 0));
		ShadowLooper.idleMainLooper();
	}

	/** Fails if an event handler threw: the event bus only logs that. */
	protected static void assertNoHandlerFailed() {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(EventBus.TAG)) {
			assertTrue(item.msg, item.type < Log.ERROR);
		}
	}

	/** Presses a dialog's button and lets the main looper run what that set off. */
	protected static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		ShadowLooper.idleMainLooper();
	}
}
