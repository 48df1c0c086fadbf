/*
 * Tracks one horizontal drag at a time, starting from the raw X of ACTION_DOWN. Once the drag
 * passes the touch slop and canSwipe agrees, onSwipe fires and the view follows the finger. On
 * release or cancel the view snaps back, and onBound reports whether the drag may switch tabs and
 * in which direction.
 */
package io.github.fensalio.Ninja.View;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Lets the omnibox be swiped sideways: past a quarter of its width the swipe switches tabs.
 */
public class OmniboxTouchListener implements View.OnTouchListener {

    public interface Callback {
        void onSwipe();

        void onBound(boolean canSwitch, boolean left);

        boolean canSwipe();
    }

    private final View view;
    private final Callback callback;
    private final int touchSlop;
    private float downX;
    private boolean swiping = false;

    public OmniboxTouchListener(View view, Callback callback) {
        this.view = view;
        this.callback = callback;
        this.touchSlop = view == null ? 0 : ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (view == null || event == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                swiping = false;
                // Returning false on down leaves the touch to the omnibox's own handling until a
                // swipe starts.
                return false;
            case MotionEvent.ACTION_MOVE:
                float deltaX = event.getRawX() - downX;
                // onSwipe fires once per gesture, and only after the drag passes the slop and
                // canSwipe allows it.
                if (!swiping && Math.abs(deltaX) > touchSlop && callback.canSwipe()) {
                    swiping = true;
                    callback.onSwipe();
                }
                if (swiping) {
                    view.setTranslationX(deltaX);
                }
                return swiping;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!swiping) {
                    return false;
                }
                swiping = false;
                float distance = event.getRawX() - downX;
                view.setTranslationX(0);
                // With a width of 400 the threshold is 100, so a release 150 to the left reports
                // canSwitch true with left true; a cancel never switches.
                boolean canSwitch = event.getActionMasked() == MotionEvent.ACTION_UP
                        && Math.abs(distance) > view.getWidth() / 4f;
                callback.onBound(canSwitch, distance < 0);
                return true;
            default:
                return false;
        }
    }
}
