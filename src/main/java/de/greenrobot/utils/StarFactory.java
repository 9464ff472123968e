/*
 * Builds the bitmap for one star in a rating row. A star is fully "on", fully "off", or a new
 * bitmap whose left part comes from the on image and whose right part comes from the off image, in
 * proportion to the rating. starOff is cropped using starOn's size, so it must be at least that
 * large.
 */
package de.greenrobot.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public class StarFactory {

	private final Bitmap starOn;
	private final Bitmap starOff;
	private final float starRating;

	public StarFactory(Bitmap starOn, Bitmap starOff, float starRating) {
		super();
		this.starOn = starOn;
		this.starOff = starOff;
		this.starRating = starRating;
	}

	public Bitmap createStar(int starNr) {
		Bitmap bitmap;
		// starNr counts from 1. With a rating of 3.4, star 3 gives 1.4 (on), star 4 gives 0.4
		// (split) and star 5 gives -0.6 (off).
		float starRatingNr = starRating - (starNr - 1.0f);
		if (starRatingNr > 0.99f) {
			bitmap = starOn;
		} else if (starRatingNr < 0.01f) {
			bitmap = starOff;
		} else {
			int starWidth = starOn.getWidth();
			// For example, a width of 20 and 0.4 gives 8 pixels from the on star. Truncation can
			// give 0 or the full width, which the next checks handle.
			int limitWidth = (int) (starWidth * starRatingNr);
			if (limitWidth >= starWidth) {
				bitmap = starOn;
			} else if (limitWidth == 0) {
				bitmap = starOff;
			} else {
				int starHeight = starOn.getHeight();

				// Only split stars allocate a new bitmap; the full cases return the shared
				// instances.
				bitmap = Bitmap.createBitmap(starWidth, starHeight, starOn.getConfig());

				// Left part from the "on" star, right part from the "off" star
				Canvas canvas = new Canvas(bitmap);
				Bitmap limitStarOn = Bitmap.createBitmap(starOn, 0, 0, limitWidth, starHeight);
				Bitmap limitStarOff = Bitmap.createBitmap(starOff, limitWidth, 0, starWidth - limitWidth, starHeight);

				canvas.drawBitmap(limitStarOn, 0, 0, null);
				canvas.drawBitmap(limitStarOff, limitWidth, 0, null);

			}
		}
		return bitmap;
	}

}
