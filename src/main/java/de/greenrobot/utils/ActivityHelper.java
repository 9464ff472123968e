package de.greenrobot.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Helper class with common logic used by Activities and Dialogs. It can also be kept inside custom views (the given
 * view hierarchy is used instead of the activity's content view when a view is provided).
 * 
 */
public class ActivityHelper extends DpCalculator {

    private final Activity activity;
    /**
     * When non-null, every lookup searches only this view's hierarchy and never the activity's
     * content view.
     */
    private final View viewForFind;

    public ActivityHelper(Activity activity) {
        this(activity, null);
    }

    public ActivityHelper(Activity activity, View viewForFind) {
        super(activity);
        this.activity = activity;
        this.viewForFind = viewForFind;
    }

    /**
     * Like Activity.findViewById, but throws a RuntimeException instead of returning null. Use for resource IDs which
     * you know are in your content view.
     * 
     * @param id
     * @return Never returns null
     */
    public <T extends View> T findViewById(int id) {
        T view = findViewByIdOrNull(id);
        if (view == null) {
            throw new RuntimeException("Resource ID not available in content view: " + id);
        }
        return view;
    }

    /**
     * Like Activity.findViewById.
     * 
     * @param id
     * @return May return null
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T findViewByIdOrNull(int id) {
        View view;
        if (viewForFind != null) {
            view = viewForFind.findViewById(id);
        } else {
            view = activity.findViewById(id);
        }
        // Unchecked cast: a view of another type than the caller expects fails with
        // ClassCastException at the call site, not here.
        return (T) view;
    }

    /**
     * Every accessor below goes through findViewById, so an unknown ID throws RuntimeException and
     * a view of the wrong widget type throws ClassCastException.
     */
    public void setTextViewText(int id, CharSequence text) {
        TextView textView = (TextView) findViewById(id);
        textView.setText(text);
    }

    public String getTextViewText(int id) {
        TextView textView = (TextView) findViewById(id);
        CharSequence text = textView.getText();
        // Passes null through instead of returning the text "null".
        return text == null ? null : text.toString();
    }

    public void setImageViewBitmap(int id, Bitmap bitmap) {
        ImageView imageView = (ImageView) findViewById(id);
        imageView.setImageBitmap(bitmap);
    }

    public void setImageViewResource(int id, int resId) {
        ImageView imageView = (ImageView) findViewById(id);
        imageView.setImageResource(resId);
    }

    public void setImageViewDrawable(int id, Drawable drawable) {
        ImageView imageView = (ImageView) findViewById(id);
        imageView.setImageDrawable(drawable);
    }

    /** Sets the visibility of the view with the given ID. */
    public void setVisibility(int viewResId, int visibility) {
        findViewById(viewResId).setVisibility(visibility);
    }

    /**
     * Uses the given context, not the field; showToastOnUiThread passes the field.
     */
    @Override
    public Toast showToast(Context activity, String msg, int duration) {
        Toast toast = Toast.makeText(activity, msg, duration);
        toast.show();
        return toast;
    }

    public void showToastOnUiThread(final String msg, final int duration) {
        // Lets a background thread show a toast: creation and show both run inside the posted
        // runnable, on the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showToast(activity, msg, duration);
            }
        });
    }

}
