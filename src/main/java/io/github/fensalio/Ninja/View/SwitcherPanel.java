/*
 * Moves the second child up and down to cover or uncover the first. expand and collapse both go
 * through slideTo, which animates the second child's vertical translation, records the target
 * status and calls the listener with onFling and then onExpanded or onCollapsed. The sliding flag
 * is true from the start of a slide until its end action runs, and isLocked reports it.
 */
package io.github.fensalio.Ninja.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Two children: the tab switcher (first) and the browser over it (second). Collapsing slides the
 * browser down to show the switcher; expanding slides it back over the switcher.
 */
public class SwitcherPanel extends FrameLayout {

    public enum Status {
        EXPANDED, COLLAPSED, FLING
    }

    public interface StatusListener {
        void onFling();

        void onExpanded();

        void onCollapsed();
    }

    /**
     * Starts EXPANDED, which matches the second child at translation zero.
     */
    private Status status = Status.EXPANDED;
    private StatusListener statusListener;
    private boolean sliding = false;

    public SwitcherPanel(Context context) {
        super(context);
    }

    public SwitcherPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Status getStatus() {
        return status;
    }

    /** True while the browser is sliding. */
    public boolean isLocked() {
        return sliding;
    }

    public void setStatusListener(StatusListener statusListener) {
        this.statusListener = statusListener;
    }

    public void expand() {
        slideTo(0, Status.EXPANDED);
    }

    public void collapse() {
        View switcher = getChildAt(0);
        // The collapse offset is the first child's height: a 600-pixel switcher moves the browser
        // down by 600. With no first child it slides to 0.
        slideTo(switcher == null ? 0 : switcher.getHeight(), Status.COLLAPSED);
    }

    private void slideTo(float translationY, Status target) {
        View browser = getChildAt(1);
        // With no second child nothing happens: no callbacks, and the status stays as it was.
        if (browser == null) {
            return;
        }
        if (statusListener != null) {
            statusListener.onFling();
        }
        sliding = true;
        // Cancelling first stops a slide already in progress, so two animations don't both drive
        // translationY.
        browser.animate().cancel();
        browser.animate()
                .translationY(translationY)
                .setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime))
                .withEndAction(() -> sliding = false);
        // Status and the final callback change as the slide starts, not when it ends, so listeners
        // see the target status while isLocked is still true.
        status = target;
        if (statusListener != null) {
            if (target == Status.EXPANDED) {
                statusListener.onExpanded();
            } else {
                statusListener.onCollapsed();
            }
        }
    }
}
