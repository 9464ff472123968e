/*
 * Builds the app's shared services once in onCreate and hands them out through the static
 * App.get(): default preferences, one database session over a writable database, an async
 * executor, a lazily opened file cache, a tracker and five managers. Setup order matters. The
 * instance is set first, so code run during construction can call App.get(). The error dialog
 * factory is installed before any screen can show an error, and the managers come last. The file
 * cache is the one service made on demand, and onTerminate stops it only if it was opened.
 */
package de.cyvovo.medpex;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.gms.analytics.Tracker;

import de.cyvovo.medpex.dao.DaoMaster;
import de.cyvovo.medpex.dao.DaoSession;
import de.cyvovo.medpex.manager.AuthException;
import de.cyvovo.medpex.manager.CartManager;
import de.cyvovo.medpex.manager.CategoryManager;
import de.cyvovo.medpex.manager.MemoManager;
import de.cyvovo.medpex.manager.ProductManager;
import de.cyvovo.medpex.manager.RequestManager;
import de.cyvovo.medpex.util.Events;
import de.cyvovo.medpex.util.LocalDbHelper;
import de.greenrobot.cache.FileCache;
import de.greenrobot.event.util.AsyncExecutor;
import de.greenrobot.event.util.ErrorDialogConfig;
import de.greenrobot.event.util.ErrorDialogFragmentFactory;
import de.greenrobot.event.util.ErrorDialogManager;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * The application: holds the preferences, the database session, the background executor and the
 * managers, reached from everywhere through App.get().
 */
public class App extends Application {

	/**
	 * Set in onCreate, so App.get() returns null before Application.onCreate has run.
	 */
	private static App instance;

	private SharedPreferences preferences;
	private DaoSession daoSession;
	private AsyncExecutor asyncExecutor;
	private FileCache fileCache;
	private Tracker tracker;
	private RequestManager requestManager;
	private ProductManager productManager;
	private CartManager cartManager;
	private CategoryManager categoryManager;
	private MemoManager memoManager;
	/**
	 * Kept only in memory, so it starts false again in each new process.
	 */
	private boolean alreadyCheckedAppVersion;

	public static App get() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned before anything else, so constructors below that call App.get() see this
		// instance.
		instance = this;
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// Opens the database at startup on the calling thread. The session from newSession()
		// caches loaded entities by key for as long as it lives.
		daoSession = new DaoMaster(new LocalDbHelper(this).getWritableDatabase()).newSession();
		// A failure of background work reaches the screens' handlers and the error dialog.
		asyncExecutor = AsyncExecutor.builder().failureEventType(Events.BackendFailureEvent.class).build();
		// Title and fallback message, used for any failure that none of the mappings below
		// matches.
		ErrorDialogConfig errorDialogConfig = new ErrorDialogConfig(getResources(), R.string.errorDialog_title, R.string.errorDialog_message);
		// Only a failed connection says so: a fault the server answered keeps the general message.
		errorDialogConfig.addMapping(SocketException.class, R.string.errorDialog_connection);
		errorDialogConfig.addMapping(SocketTimeoutException.class, R.string.errorDialog_connection);
		errorDialogConfig.addMapping(UnknownHostException.class, R.string.errorDialog_connection);
		errorDialogConfig.addMapping(AuthException.class, R.string.errorDialog_login);
		// Static factory that ErrorDialogManager reads; it is set here, before any screen
		// attaches, so every dialog uses this config.
		ErrorDialogManager.factory = new ErrorDialogFragmentFactory.Support(errorDialogConfig);
		tracker = new Tracker();
		// The managers reach each other through App.get(), so they are made in this order.
		requestManager = new RequestManager();
		productManager = new ProductManager();
		cartManager = new CartManager();
		categoryManager = new CategoryManager();
		memoManager = new MemoManager();
	}

	@Override
	public void onTerminate() {
		// Skipped when getFileCache was never called, because the cache database was then never
		// opened.
		if (fileCache != null) {
			fileCache.stop();
		}
		super.onTerminate();
	}

	public SharedPreferences getPreferences() {
		return preferences;
	}

	public DaoSession getDaoSession() {
		return daoSession;
	}

	public AsyncExecutor getAsyncExecutor() {
		return asyncExecutor;
	}

	/** The image cache, in its own database; made on first use. */
	public synchronized FileCache getFileCache() {
		// Because the method is synchronized, two first callers on different threads share one
		// cache instead of each opening the cache database.
		if (fileCache == null) {
			fileCache = new FileCache(this, openOrCreateDatabase(FileCache.DEFAULT_CACHE_NAME, MODE_PRIVATE, null));
		}
		return fileCache;
	}

	public Tracker getTracker() {
		return tracker;
	}

	public RequestManager getRequestManager() {
		return requestManager;
	}

	public ProductManager getProductManager() {
		return productManager;
	}

	public CartManager getCartManager() {
		return cartManager;
	}

	public CategoryManager getCategoryManager() {
		return categoryManager;
	}

	public MemoManager getMemoManager() {
		return memoManager;
	}

	public boolean isAlreadyCheckedAppVersion() {
		return alreadyCheckedAppVersion;
	}

	public void setAlreadyCheckedAppVersion(boolean alreadyCheckedAppVersion) {
		this.alreadyCheckedAppVersion = alreadyCheckedAppVersion;
	}
}
