package com.garlabex.player;

import android.view.View;

import com.dradarex.ViewFunction;
import com.dradarex.zv0;

/**
 * Adapts a ViewFunction to a click listener; each click invokes it with the clicked view.
 */
final class FunctionClickListener implements View.OnClickListener {
    private final ViewFunction callback;

    FunctionClickListener(ViewFunction viewFunction) {
        this.callback = viewFunction;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        zv0.oO0o0Oo(this.callback.invoke(view), "invoke(...)");
    }
}
