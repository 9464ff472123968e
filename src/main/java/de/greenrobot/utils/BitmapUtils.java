/*
 * Downloads images over HTTP and decodes them into Bitmaps, optionally through a PersistentCache.
 * Every path goes through downloadBytes, which reads the whole body into memory, and then decode,
 * which turns bytes that are not an image into an IOException. The cached path stores the raw
 * bytes, not the decoded bitmap.
 */
package de.greenrobot.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import de.greenrobot.cache.PersistentCache;
import de.greenrobot.net.HttpRequest;
import de.greenrobot.net.SharedHttpClient;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.client.HttpClient;

public class BitmapUtils {

	public static Bitmap downloadBitmap(String url) throws IOException {
		return downloadBitmap(SharedHttpClient.get(), url, null, null);
	}

	/** Sends basic authentication when user and password are both given. */
	public static Bitmap downloadBitmap(HttpClient httpClient, String url, String user, String password)
			throws IOException {
		return decode(downloadBytes(httpClient, url, user, password), url);
	}

	/** Takes the bitmap from the cache, or downloads it and caches its bytes until the given expiry (null: none). */
	public static Bitmap downloadBitmapCached(PersistentCache cache, String url, Long timestampExpires)
			throws IOException {
		Bitmap bitmap = cache.getBitmap(url);
		if (bitmap == null) {
			// On a cache miss the image is downloaded with the shared client and no credentials.
			byte[] bytes = downloadBytes(SharedHttpClient.get(), url, null, null);
			bitmap = decode(bytes, url);
			// Runs only after decoding succeeded, so bytes that are not an image never enter the
			// cache; the bitmap is returned whether or not put stores it.
			cache.put(url, bytes, timestampExpires);
		}
		return bitmap;
	}

	private static byte[] downloadBytes(HttpClient httpClient, String url, String user, String password)
			throws IOException {
		HttpRequest<byte[]> request = new HttpRequest<byte[]>(httpClient) {
			@Override
			protected byte[] readHttpResponse(InputStream in) throws IOException {
				return FileUtils.readAllBytes(in);
			}
		};
		request.setBasicAuthentication(user, password);
		return request.get(url);
	}

	private static Bitmap decode(byte[] bytes, String url) throws IOException {
		// decodeByteArray returns null rather than throwing for bytes it cannot read, which is why
		// null is checked here.
		Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		if (bitmap == null) {
			throw new IOException("Not an image: " + url);
		}
		return bitmap;
	}
}
