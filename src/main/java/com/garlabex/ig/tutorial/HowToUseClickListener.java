/*
 * Stateless shared click listener that posts a new HowToUseEvent to the default EventBus on each
 * click, leaving any reaction to subscribers.
 */
package com.garlabex.ig.tutorial;

import android.view.View;

import com.dradarex.HowToUseEvent;

import org.greenrobot.eventbus.EventBus;

final class HowToUseClickListener implements View.OnClickListener {
    public static final HowToUseClickListener INSTANCE = new HowToUseClickListener();

    HowToUseClickListener() {
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        EventBus.getDefault().post(new HowToUseEvent());
    }
}
