package com.garlabex.player;

import android.view.View;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/**
 * Adapts a Kotlin (View) -> Unit function to a click listener; each click invokes it with the clicked view.
 */
final class FunctionClickListener implements View.OnClickListener {
    private final Function1 callback;

    FunctionClickListener(Function1 viewFunction) {
        this.callback = viewFunction;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        Intrinsics.checkExpressionValueIsNotNull(this.callback.invoke(view), "invoke(...)");
    }
}
