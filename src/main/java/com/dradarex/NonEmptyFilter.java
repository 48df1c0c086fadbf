/*
 * Predicate that keeps only non-empty strings, checked with TextUtils.isEmpty; a null argument
 * fails the Kotlin not-null check before that.
 */
package com.dradarex;

import android.text.TextUtils;

import io.reactivex.functions.Predicate;
import kotlin.jvm.internal.Intrinsics;

/**
 * Keeps only non-empty strings
 */
final class NonEmptyFilter<T> implements Predicate<String> {
    public static final NonEmptyFilter INSTANCE = new NonEmptyFilter<>();

    @Override
    public final boolean test(String it) {
        Intrinsics.checkNotNullParameter(it, "it");
        return !TextUtils.isEmpty(it);
    }
}
