/*
 * ListActivity base class with the same shorthand helpers as MyActivity, minus a TableLayout
 * finder. They look up a view by resource id and cast it, set or read text, set images and click
 * listeners, and show toasts. The number overloads of _setText format with String.valueOf and
 * reuse the CharSequence overload. _showToastOnUiThread routes _showToast through runOnUiThread so
 * a background thread can call it.
 */
package de.greenrobot;

import android.app.ListActivity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

@Deprecated
public class MyListActivity extends ListActivity {
	protected void _setText(int resId, CharSequence text) {
		// A wrong widget type for the id throws ClassCastException, and a missing id gives null,
		// so setText throws.
		TextView textView = _findTextView(resId);
		textView.setText(text);
	}

	protected void _setText(int resId, int number) {
		// For example, 7 is shown as "7".
		_setText(resId, String.valueOf(number));
	}
	
	protected void _setText(int resId, float number) {
		// For example, 0.25f is shown as "0.25".
		_setText(resId, String.valueOf(number));
	}

	protected String _getText(int resId) {
		TextView textView = _findTextView(resId);
		CharSequence text = textView.getText();
		// A null text is returned as null rather than "null".
		return (text == null) ? null : text.toString();
	}

	protected TextView _findTextView(int resId) {
		return (TextView) findViewById(resId);
	}

	protected void _setImage(int resId, Bitmap bitmap) {
		ImageView imageView = _findImageView(resId);
		imageView.setImageBitmap(bitmap);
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
	
	protected Toast _showToast(final String message, int duration) {
		Toast toast = Toast.makeText(this, message, duration);
		toast.show();
		// Returned so the caller can cancel the toast.
		return toast;
	}
	
	protected void _showToastOnUiThread(final String message, final int duration) {
		runOnUiThread(new Runnable() {
				@Override
				public void run() {
					_showToast(message, duration);
				}
			}
		);
	}

}
