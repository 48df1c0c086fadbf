/*
 * Builds a SpannableString from a string resource formatted with a highlight phrase, and colors
 * that phrase in the given color. highlightFromResource first loads the phrase from its own
 * resource id and then hands it to highlightText.
 */
package com.dradarex;

import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import kotlin.jvm.internal.Intrinsics;

/**
 * Eine Klasse mit Funktionen, die dabei helfen, Text in einem String hervorzuheben
 *
 */
public final class HighlightText {
    public static final SpannableString highlightFromResource(int textResID, int highLightResID, int color) {
        String string = AppHolder.Companion.getContext().getString(highLightResID);
        Intrinsics.checkNotNullExpressionValue(string, "BaseApp.ctx().getString(highLightResID)");
        return highlightText(textResID, string, color);
    }

    public static final SpannableString highlightText(int textResID, String highLight, int color) {
        Intrinsics.checkNotNullParameter(highLight, "highLight");
        String resString = AppHolder.Companion.getContext().getString(textResID, highLight);
        Intrinsics.checkNotNullExpressionValue(resString, "resString");
        // indexOf finds only the first occurrence, so if the format's own text already contains
        // the phrase earlier, that earlier copy is the one colored.
        int indexOf = resString.indexOf(highLight);
        SpannableString spannableString = new SpannableString(resString);
        spannableString.setSpan(new ForegroundColorSpan(color), indexOf, highLight.length() + indexOf, 33);
        return spannableString;
    }
}
