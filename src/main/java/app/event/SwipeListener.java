/*
 * Feeds every touch event to a GestureDetector whose inner listener maps a tap to onSingleTap and
 * a mostly vertical fling past both thresholds to onSwipeUp or onSwipeDown. The three hooks are
 * empty, so a gesture does nothing unless a subclass overrides its hook.
 */
package app.event;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that turns a vertical fling into onSwipeUp/onSwipeDown and a tap into
 * onSingleTap. Subclasses override the gestures they handle.
 */
public abstract class SwipeListener implements View.OnTouchListener {

    /**
     * Both limits are compared with raw GestureDetector values: a distance in pixels here, and a
     * speed in pixels per second for the velocity limit.
     */
    private static final int SWIPE_THRESHOLD = 100;
    private static final int SWIPE_VELOCITY_THRESHOLD = 100;

    private final GestureDetector gestureDetector;

    public SwipeListener(Context context) {
        gestureDetector = new GestureDetector(context, new GestureListener());
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // The view reports an event as consumed exactly when the detector does, and onDown below
        // makes that true from the first touch.
        return gestureDetector.onTouchEvent(event);
    }

    public void onSwipeUp() {
    }

    public void onSwipeDown() {
    }

    public void onSingleTap() {
    }

    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true here claims the gesture; with false, GestureDetector would not go on
            // to deliver the tap and fling callbacks for it.
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            onSingleTap();
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (e1 == null || e2 == null) {
                return false;
            }
            // Screen y grows downward, so a positive diffY is a downward swipe.
            float diffY = e2.getY() - e1.getY();
            float diffX = e2.getX() - e1.getX();
            // Example: a move of 150 px down and 40 px across at 300 px/s passes, since 150 > 40,
            // 150 > 100 and 300 > 100, and calls onSwipeDown; a move of 80 px is ignored and
            // returns false.
            if (Math.abs(diffY) > Math.abs(diffX) && Math.abs(diffY) > SWIPE_THRESHOLD
                    && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
                if (diffY > 0) {
                    onSwipeDown();
                } else {
                    onSwipeUp();
                }
                return true;
            }
            return false;
        }
    }
}
