package de.greenrobot.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * ScrollView to be used together with a secondary view: Forwards horizontal gestures to the secondary view.
 * 
 */
public class TouchForwarderScrollView extends ScrollView {
    public enum State {
        IDLE, UNDECIDED, FORWARD, SCROLL
    }

    private float lastX;
    private float lastY;
    private State state = State.IDLE;
    private View secondaryView;

    public TouchForwarderScrollView(Context context) {
        super(context);
    }

    public TouchForwarderScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchForwarderScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public View getSecondaryView() {
        return secondaryView;
    }

    /** Set the second view that usually handles the horizontal gestures. */
    public void setSecondaryView(View secondaryView) {
        this.secondaryView = secondaryView;
    }

    public State getState() {
        return state;
    }

    /**
     * Decides once per gesture which view gets the touches: the first move records a start point,
     * and later moves compare horizontal and vertical travel.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean eventDone = true;
        int action = event.getAction();
        if (action == MotionEvent.ACTION_MOVE) {
            float x = event.getX();
            float y = event.getY();
            if (state == State.IDLE) { // Haven't decided which view should handle the event
                lastX = x;
                lastY = y;
                state = State.UNDECIDED;
            } else if (state == State.UNDECIDED) {
                float xdiff = Math.abs(x - lastX);
                float ydiff = Math.abs(y - lastY);
                lastX = x;
                lastY = y;
                // Decide which view should handle the event: 
                // If more horizontal than vertical move: forward to second view
                if (Math.abs(xdiff - ydiff) > 0.5) { // Don't take into account events that are equal, too low resolution
                    if (xdiff > ydiff) {
                        state = State.FORWARD;
                    } else if (xdiff < ydiff) {
                        state = State.SCROLL;
                    }
                }
            }
        } else if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP
                || action == MotionEvent.ACTION_CANCEL) {
            state = State.IDLE;
        }
        // While undecided, moves reach neither view. FORWARD feeds only the secondary view, SCROLL
        // only this view, and IDLE events such as down, up and cancel feed both.
        if (state != State.UNDECIDED || action != MotionEvent.ACTION_MOVE) {
            if (state != State.FORWARD) {
                eventDone = super.onTouchEvent(event);
            }
            if (state != State.SCROLL && secondaryView != null) {
                // The event is changed in place after super has seen it, so this view always gets
                // the original coordinates first.
                event.setLocation(event.getRawX() - secondaryView.getLeft(), event.getRawY() - secondaryView.getTop());
                eventDone = secondaryView.onTouchEvent(event);
            }
        } else {
            eventDone = true;
        }
        return eventDone;
    }

}
