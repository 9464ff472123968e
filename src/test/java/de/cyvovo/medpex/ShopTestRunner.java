package de.cyvovo.medpex;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;

import shopserver.ShopServer;

/**
 * Robolectric, with the local shop server started once per JVM and the app pointed at it before
 * any app class loads.
 */
public class ShopTestRunner extends RobolectricTestRunner {

	public ShopTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
		if (System.getProperty("medpex.shop.url") == null) {
			System.setProperty("medpex.shop.url", ShopServer.start(0).getShopUrl());
		}
	}
}
