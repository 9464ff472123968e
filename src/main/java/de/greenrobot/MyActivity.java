/*
 * Activity base class with shorthand helpers that look up a view by resource id and cast it to a
 * widget type, then set or read its text, set an image or click listener, or show a toast. The
 * number overloads of _setText convert with String.valueOf and pass through the CharSequence
 * overload, which uses _findTextView. _showToastOnUiThread wraps _showToast in runOnUiThread, so
 * background threads can call it.
 */
package de.greenrobot;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

@Deprecated
public class MyActivity extends Activity {
	protected void _setText(int resId, CharSequence text) {
		// An id that names a different widget type makes the cast throw ClassCastException, and an
		// id missing from the layout gives null, so setText throws.
		TextView textView = _findTextView(resId);
		textView.setText(text);
	}

	protected void _setText(int resId, int number) {
		// For example, 42 is shown as "42".
		_setText(resId, String.valueOf(number));
	}
	
	protected void _setText(int resId, float number) {
		// For example, 1.5f is shown as "1.5".
		_setText(resId, String.valueOf(number));
	}

	protected String _getText(int resId) {
		TextView textView = _findTextView(resId);
		CharSequence text = textView.getText();
		// A null text is returned as null rather than as the string "null".
		return (text == null) ? null : text.toString();
	}

	protected TextView _findTextView(int resId) {
		return (TextView) findViewById(resId);
	}

	protected void _setImage(int resId, Bitmap bitmap) {
		ImageView imageView = _findImageView(resId);
		imageView.setImageBitmap(bitmap);
	}

	protected TableLayout _findTableLayout(int resId) {
		return (TableLayout) findViewById(resId);
	}
	
	protected ImageView _findImageView(int resId) {
		return (ImageView) findViewById(resId);
	}
	
	protected Button _findButton(int resId) {
		return (Button) findViewById(resId);
	}
	
	protected ImageButton _findImageButton(int resId) {
		return (ImageButton) findViewById(resId);
	}
	
	protected void _setOnClickListener(int resId, View.OnClickListener listener) {
		View view = findViewById(resId);
		view.setOnClickListener(listener);
	}
	
	/**
	 * The toast is returned so the caller can cancel it early.
	 */
	protected Toast _showToast(final String message, int duration) {
		Toast toast = Toast.makeText(this, message, duration);
		toast.show();
		return toast;
	}

	protected void _showToastOnUiThread(final String message, final int duration) {
		// runOnUiThread runs the toast at once when already on the UI thread and otherwise posts
		// it there.
		runOnUiThread(new Runnable() {
				@Override
				public void run() {
					_showToast(message, duration);
				}
			}
		);
	}

}
