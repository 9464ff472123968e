/*
 * Supplies the work step that turns a URL into a Bitmap for the CachedWorkExecutor superclass.
 * With a persistent cache set, the download goes through that cache, using an expiration looked up
 * per URL. Otherwise it downloads directly. AdapterNotifier maps each reported completion to a
 * full adapter refresh, and the factory uses it to bind a loader to a list adapter.
 */
package de.greenrobot.utils;

import android.graphics.Bitmap;
import android.widget.BaseAdapter;

import de.greenrobot.cache.PersistentCache;

/**
 * Helps to load bitmaps asynchronously with an optional persistent cache. Allows to complete work through several
 * callback mechanisms.
 * 
 */
public class BitmapHelper2 extends CachedWorkExecutor<String, Bitmap> {

	public interface CompletedCallback extends
			CachedWorkExecutor.WorkCompletedCallback<String, Bitmap> {
	};

	public interface FailedCallback extends
			CachedWorkExecutor.WorkFailedCallback<String> {
	};

	public interface CacheExpirationProvider {
		Long getExpirationForUrl(String url);
	}

	public static BitmapHelper2 createForAdapterNotifications(
			BaseAdapter adapter) {
		// The notifier is passed as the completed callback, so each completion reported to it
		// refreshes the adapter.
		return new BitmapHelper2(new AdapterNotifier(adapter));
	}

	protected PersistentCache persistentCache;
	protected CacheExpirationProvider cacheExpirationProvider;

	public BitmapHelper2() {
	}

	public BitmapHelper2(
			CachedWorkExecutor.WorkCompletedCallback<String, Bitmap> callback) {
		super(callback);
	}

	/**
	 * Optional: if you have a {@link PersistentCache}, add it for
	 * persistent/long-live/disk-based bitmap caching.
	 */
	public void setPersistentCache(PersistentCache persistentCache) {
		this.persistentCache = persistentCache;
	}

	public void setCacheExpirationProvider(
			CacheExpirationProvider cacheExpirationProvider) {
		this.cacheExpirationProvider = cacheExpirationProvider;
	}

	@Override
	public Bitmap work(final String url) throws Exception {
		Bitmap bitmap;
		if (persistentCache != null) {
			// The expiration stays null when no provider is set or the provider returns null. It
			// is handed to downloadBitmapCached unchanged.
			Long expiration = null;
			// The field is read once into a local so a concurrent setCacheExpirationProvider(null)
			// cannot clear it between the null check and the call.
			CacheExpirationProvider provider = cacheExpirationProvider;
			if (provider != null) {
				expiration = provider.getExpirationForUrl(url);
			}
			bitmap = BitmapUtils.downloadBitmapCached(persistentCache, url,
					expiration);
		} else {
			bitmap = BitmapUtils.downloadBitmap(url);
		}
		return bitmap;
	}

	public static class AdapterNotifier implements CompletedCallback {
		private final BaseAdapter adapter;

		public AdapterNotifier(BaseAdapter adapter) {
			this.adapter = adapter;
		}

		@Override
		public void onWorkCompleted(String input, Bitmap result) {
			// Input and result are ignored, and the whole adapter is notified so its rows are
			// rebuilt.
			adapter.notifyDataSetChanged();
		}

	}

}
