/*
 * Builds one Properties object from asset files: a required base file first, then an optional user
 * file loaded over it.
 */
package de.greenrobot.utils;

import android.content.res.AssetManager;

import de.greenrobot.MyLog;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class AppUtils {

	public static Properties loadProperties(AssetManager assets) {
		return loadProperties(assets, "app.properties", "app.user.properties");
	}

	public static Properties loadProperties(AssetManager assets, String propertiesFile, String userPropertiesFile) {
		Properties properties = new Properties();
		try {
			InputStream in = assets.open(propertiesFile);
			try {
				properties.load(in);
				MyLog.d("Loaded " + properties.size() + " properties");
			} finally {
				in.close();
			}
		} catch (IOException e) {
			// A missing or unreadable base file is fatal and is rethrown as an unchecked
			// exception.
			throw new RuntimeException("Could not load properties " + propertiesFile, e);
		}
		// The user file loads into the same object, so its values replace base values with the
		// same key. A missing user file is skipped, but any other read error still fails.
		if (userPropertiesFile != null) {
			try {
				InputStream in = assets.open(userPropertiesFile);
				try {
					properties.load(in);
					MyLog.d("Loaded " + properties.size() + " properties including user properties");
				} finally {
					in.close();
				}
			} catch (FileNotFoundException e) {
				// Ignore if user properties file is not found
			} catch (IOException e) {
				throw new RuntimeException("Could not load user properties " + userPropertiesFile, e);
			}
		}
		return properties;
	}

}
