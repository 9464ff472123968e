package de.cyvovo.medpex.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;
import android.widget.LinearLayout;

import de.cyvovo.medpex.App;
import de.greenrobot.utils.BitmapHelper2;

/**
 * Image loaded from a URL, fitted into the view, that can be zoomed in up to four times with two
 * fingers and moved with one while zoomed in.
 */
public class TouchImageView extends ImageView implements BitmapHelper2.CompletedCallback {

	private static final float MAX_SCALE = 4f;

	private final Matrix matrix = new Matrix();
	private final PointF last = new PointF();
	private final ScaleGestureDetector scaleDetector;
	private float scale = 1f;
	private LinearLayout progressContainer;

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// The scale stays between the fitted size (1) and MAX_SCALE.
				float factor = Math.max(1f / scale, Math.min(detector.getScaleFactor(), MAX_SCALE / scale));
				scale *= factor;
				matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				keepInView();
				return true;
			}
		});
	}

	/** Loads the image in the background through the app's file cache. */
	public void setImageUrl(String url) {
		BitmapHelper2 bitmapHelper = new BitmapHelper2(this);
		bitmapHelper.setPersistentCache(App.get().getFileCache());
		onWorkCompleted(url, bitmapHelper.getResult(url));
	}

	/** The progress shown until the image is there. */
	public void setProgressContainer(LinearLayout progressContainer) {
		this.progressContainer = progressContainer;
		if (getDrawable() != null) {
			progressContainer.setVisibility(GONE);
		}
	}

	@Override
	public void onWorkCompleted(String url, Bitmap bitmap) {
		if (bitmap != null) {
			setImageBitmap(bitmap);
			fitImage();
			if (progressContainer != null) {
				progressContainer.setVisibility(GONE);
			}
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitImage();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			if (!scaleDetector.isInProgress() && scale > 1f) {
				matrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
				keepInView();
			}
			// fall through
		case MotionEvent.ACTION_DOWN:
			last.set(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// The finger left on the screen carries on the move.
			int index = event.getActionIndex() == 0 ? 1 : 0;
			last.set(event.getX(index), event.getY(index));
			break;
		}
		// While zoomed in, a drag moves the image instead of turning the page.
		getParent().requestDisallowInterceptTouchEvent(scale > 1f);
		setImageMatrix(matrix);
		return true;
	}

	private void fitImage() {
		Drawable drawable = getDrawable();
		if (drawable != null && getWidth() > 0 && getHeight() > 0) {
			matrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
					new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
			scale = 1f;
			setImageMatrix(matrix);
		}
	}

	/** Centres the image along a side where it is smaller than the view, and leaves no gap at the edges otherwise. */
	private void keepInView() {
		Drawable drawable = getDrawable();
		if (drawable != null) {
			RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			matrix.mapRect(rect);
			matrix.postTranslate(correction(rect.left, rect.right, getWidth()), correction(rect.top, rect.bottom, getHeight()));
		}
	}

	private static float correction(float start, float end, int size) {
		if (end - start <= size) {
			return (size - (end - start)) / 2 - start;
		}
		return start > 0 ? -start : end < size ? size - end : 0;
	}
}
