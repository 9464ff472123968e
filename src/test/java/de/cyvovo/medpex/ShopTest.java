package de.cyvovo.medpex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import de.cyvovo.medpex.ui.StartActivity;
import de.greenrobot.event.EventBus;
import de.greenrobot.event.util.AsyncExecutor;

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

	/** Runs the main looper until every request the app set off has answered. */
	protected static void idleUntilAnswered() throws Exception {
		Field pool = AsyncExecutor.class.getDeclaredField("threadPool");
		pool.setAccessible(true);
		ThreadPoolExecutor requests = (ThreadPoolExecutor) pool.get(App.get().getAsyncExecutor());
		idleUntil("requests answered", () -> requests.getActiveCount() == 0 && requests.getQueue().isEmpty()
				&& shadowOf(Looper.getMainLooper()).isIdle());
	}

	/** Starts the app's launcher activity through the manifest, as the launcher would. */
	protected StartActivity startApp() {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		return launch(StartActivity.class, intent);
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

	/** Opens the screen that the given one started last, and checks that it is of the given type. */
	protected <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return launch(type, intent);
	}
}
