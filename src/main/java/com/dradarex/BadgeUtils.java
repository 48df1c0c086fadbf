/*
 * Places a material badge drawable over an anchor view, and saves or restores sets of badges keyed
 * by int. Below API 18 the badge is drawn as the foreground of a supplied FrameLayout; from API 18
 * on it is added to the anchor's overlay. belowApi18 picks the path in the attach, detach and
 * bounds methods, so the same anchor and customBadgeParent should be passed to each. saveBadges
 * and restoreBadges convert between a badge map and parcelable saved states, keeping the same
 * keys.
 */
package com.dradarex;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.internal.ParcelableSparseArray;

public class BadgeUtils {
    /**
     * Evaluated once at class load; when true, badges go through the parent's foreground instead
     * of the view overlay.
     */
    public static final boolean belowApi18 = Build.VERSION.SDK_INT < 18;

    public static void attachBadge(BadgeDrawable badgeDrawable, View anchorView, FrameLayout customBadgeParent) {
        // Bounds are set first so the drawable already has its size and position when it becomes
        // visible.
        updateBadgeBounds(badgeDrawable, anchorView, customBadgeParent);
        if (belowApi18) {
            customBadgeParent.setForeground(badgeDrawable);
        } else {
            anchorView.getOverlay().add(badgeDrawable);
        }
    }

    public static void detachBadge(BadgeDrawable badgeDrawable, View anchorView, FrameLayout customBadgeParent) {
        // A null badge is skipped without touching either parent.
        if (badgeDrawable == null) {
            return;
        }
        if (belowApi18) {
            // Below API 18 this clears the parent's whole foreground, whatever drawable it
            // currently holds.
            customBadgeParent.setForeground(null);
        } else {
            anchorView.getOverlay().remove(badgeDrawable);
        }
    }

    public static SparseArray<BadgeDrawable> restoreBadges(Context context, ParcelableSparseArray state) {
        // The library builds every drawable from the saved states; the loop below copies them into
        // a new array while checking that no state is null.
        SparseArray<BadgeDrawable> restored = com.google.android.material.badge.BadgeUtils.createBadgeDrawablesFromSavedStates(context, state);
        SparseArray<BadgeDrawable> badgeDrawables = new SparseArray<>(state.size());
        for (int i = 0; i < state.size(); i++) {
            int key = state.keyAt(i);
            BadgeDrawable.SavedState savedState = (BadgeDrawable.SavedState) state.valueAt(i);
            if (savedState != null) {
                badgeDrawables.put(key, restored.get(key));
            } else {
                // A null saved state stops the restore with an exception instead of leaving a gap
                // for that key.
                throw new IllegalArgumentException("BadgeDrawable's savedState cannot be null");
            }
        }
        return badgeDrawables;
    }

    public static ParcelableSparseArray saveBadges(SparseArray<BadgeDrawable> badgeDrawables) {
        ParcelableSparseArray state = new ParcelableSparseArray();
        for (int i = 0; i < badgeDrawables.size(); i++) {
            int key = badgeDrawables.keyAt(i);
            BadgeDrawable value = badgeDrawables.valueAt(i);
            if (value != null) {
                state.put(key, value.getSavedState());
            } else {
                // A null entry aborts the save rather than writing a null state under its key.
                throw new IllegalArgumentException("badgeDrawable cannot be null");
            }
        }
        return state;
    }

    public static void updateBadgeBounds(BadgeDrawable badgeDrawable, View anchorView, FrameLayout customBadgeParent) {
        Rect rect = new Rect();
        (belowApi18 ? customBadgeParent : anchorView).getDrawingRect(rect);
        badgeDrawable.setBounds(rect);
        badgeDrawable.updateBadgeCoordinates(anchorView, customBadgeParent);
    }

    public static void setRectAround(Rect rect, float centerX, float centerY, float halfWidth, float halfHeight) {
        // The int casts truncate toward zero; e.g. center (10.6, 5) with half sizes 3 and 2 gives
        // left 7, top 3, right 13, bottom 7.
        rect.set((int) (centerX - halfWidth), (int) (centerY - halfHeight), (int) (centerX + halfWidth), (int) (centerY + halfHeight));
    }
}
