/*
 * Runs the app's launcher screen against a local shop server without a device. main starts the
 * server, puts its URL in a system property and runs the Screen test with JUnit. The test builds
 * the launch activity under Robolectric, waits until data has filled both lists, draws the window
 * to a PNG and prints the visible texts, including those of a dialog on top if one is showing.
 */
package de.cyvovo.medpex;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import de.cyvovo.medpex.ui.StartActivity;
import shopserver.ShopServer;

/**
 * The app's start: the local server, the app pointed at it, the launcher's start screen under
 * Robolectric. Saves target/start-screen.png and prints the texts the screen shows.
 */
public class Start {

	public static void main(String[] args) {
		ShopServer server = ShopServer.start(0);
		// Set before any activity is built; the test itself does not pass the URL on.
		System.setProperty("medpex.shop.url", server.getShopUrl());
		Result result = new JUnitCore().run(Screen.class);
		// JUnitCore.run only collects failures, so their traces are printed here.
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		server.stop();
		// Exit code 1 on any failure lets a calling script detect the outcome.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@RunWith(RobolectricTestRunner.class)
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public static class Screen {

		@Test
		public void show() throws Exception {
			Context context = RuntimeEnvironment.getApplication();
			// The launcher intent starts the same activity that tapping the app's icon would.
			Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
			// setup drives the lifecycle through resume, so the views are attached and laid out
			// before drawing.
			StartActivity activity = Robolectric.buildActivity(StartActivity.class, intent).setup().get();
			View decor = activity.getWindow().getDecorView();
			// Offers and categories come from the server, then the offers' images.
			ShopTest.idleUntil("the tabs filled from the server", () -> filledLists(decor) == 2);
			ShopTest.idleUntilAnswered();

			File file = new File("target/start-screen.png");
			// Sized from the laid-out decor view; a zero width or height would make createBitmap
			// throw.
			Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
			decor.draw(new Canvas(bitmap));
			try (OutputStream out = new FileOutputStream(file)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Screenshot: " + file.getAbsolutePath());
			System.out.println("Start screen:");
			printTexts(decor);
			// Only the most recent dialog is checked.
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog != null && dialog.isShowing()) {
				System.out.println("Dialog over it (first start):");
				printTexts(dialog.getWindow().getDecorView());
			}
		}

		/** The lists that hold rows; the pager holds the offers and categories pages. */
		private static int filledLists(View view) {
			// A list counts as filled when it has more rows than footers, so a list holding only
			// footer rows counts 0; the wait above expects exactly 2 lists.
			int count = view instanceof ListView && ((ListView) view).getAdapter() != null
					&& ((ListView) view).getAdapter().getCount() > ((ListView) view).getFooterViewsCount() ? 1 : 0;
			if (view instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					count += filledLists(((ViewGroup) view).getChildAt(i));
				}
			}
			return count;
		}

		private static void printTexts(View view) {
			// Hidden views, and views wholly outside the visible area, are skipped along with
			// their children.
			if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
				return;
			}
			if (view instanceof TextView && ((TextView) view).getText().toString().trim().length() > 0) {
				// Line breaks become spaces so that each text prints on one line.
				System.out.println("  " + ((TextView) view).getText().toString().replace('\n', ' '));
			}
			if (view instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					printTexts(((ViewGroup) view).getChildAt(i));
				}
			}
		}
	}
}
