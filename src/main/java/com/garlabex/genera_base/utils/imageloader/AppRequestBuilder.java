package com.garlabex.genera_base.utils.imageloader;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.OooO0O0;
import com.bumptech.glide.load.oO0o;
import com.bumptech.glide.load.oO0oO000;
import com.bumptech.glide.oOo00O0O;
import com.bumptech.glide.ooOOoOO0;
import com.dradarex.d8;
import com.dradarex.g2;
import com.dradarex.j8;
import com.dradarex.o5;

/**
 * Narrows each chained call's return type to AppRequestBuilder. Most overrides cast the superclass
 * result, which throws ClassCastException if that result is another class.
 */
public class AppRequestBuilder<TranscodeType> extends oOo00O0O<TranscodeType> implements Cloneable{
    /**
     * Package-private, so only classes in this package, such as AppRequestManager, can construct
     * it.
     */
    AppRequestBuilder(com.bumptech.glide.oO0o0o00 glide, ooOOoOO0 requestManager, Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @Override
    public AppRequestBuilder<TranscodeType> Oooo0OO(
        j8<TranscodeType> transitionOptions) {
        // Returns this instead of the superclass result, so the chain stays on this builder
        // whatever the superclass returns.
        super.Oooo0OO(transitionOptions);
        return this;
    }

    @Override
    public AppRequestBuilder<TranscodeType> oO0o0OOo(d8<?> other) {
        return (AppRequestBuilder<TranscodeType>) super.oO0o0OOo(other);
    }

    /**
     * Not an override. It is a public method with a readable name that delegates to the superclass
     * oO0o0OoO and casts the result.
     */
    public AppRequestBuilder<TranscodeType> dontTransition() {
        return (AppRequestBuilder<TranscodeType>) super.oO0o0OoO();
    }

    @Override
    public AppRequestBuilder<TranscodeType> oO0o0o00(Class<?> decodeClass) {
        return (AppRequestBuilder<TranscodeType>) super.oO0o0o00(decodeClass);
    }

    @Override
    public AppRequestBuilder<TranscodeType> clone() {
        return (AppRequestBuilder<TranscodeType>) super.clone();
    }

    @Override
    public AppRequestBuilder<TranscodeType> oO0o0o0(g2 priority) {
        return (AppRequestBuilder<TranscodeType>) super.oO0o0o0(priority);
    }

    @Override
    public AppRequestBuilder<TranscodeType> oO0o0o0O(o5 strategy) {
        return (AppRequestBuilder<TranscodeType>) super.oO0o0o0O(strategy);
    }

    @Override
    public AppRequestBuilder<TranscodeType> OooOOo() {
        return (AppRequestBuilder<TranscodeType>) super.OooOOo();
    }

    @Override
    public AppRequestBuilder<TranscodeType> OooOOoo() {
        return (AppRequestBuilder<TranscodeType>) super.OooOOoo();
    }

    @Override
    public AppRequestBuilder<TranscodeType> OooOo00() {
        return (AppRequestBuilder<TranscodeType>) super.OooOo00();
    }

    @Override
    public AppRequestBuilder<TranscodeType> OooOo0o(int width, int height) {
        return (AppRequestBuilder<TranscodeType>) super.OooOo0o(width, height);
    }

    @Override
    public AppRequestBuilder<TranscodeType> OooOooO(float sizeMultiplier) {
        return (AppRequestBuilder<TranscodeType>) super.OooOooO(sizeMultiplier);
    }

    @Override
    public AppRequestBuilder<TranscodeType> OooOoo(oO0o option) {
        return (AppRequestBuilder<TranscodeType>) super.OooOoo(option);
    }

    @Override
    public AppRequestBuilder<TranscodeType> OooOo(com.bumptech.glide.oO0o signature) {
        return (AppRequestBuilder<TranscodeType>) super.OooOo(signature);
    }

    @Override
    public AppRequestBuilder<TranscodeType> OoooOOo(Object model) {
        // Like Oooo0OO, returns this and not the superclass result.
        super.OoooOOo(model);
        return this;
    }

    @Override
    public AppRequestBuilder<TranscodeType> OooOooo(boolean skipMemoryCache) {
        return (AppRequestBuilder<TranscodeType>) super.OooOooo(skipMemoryCache);
    }

    @Override
    public AppRequestBuilder<TranscodeType> Oooo000(OooO0O0<Bitmap> transformation) {
        return (AppRequestBuilder<TranscodeType>) super.Oooo000(transformation);
    }

    @Override
    public AppRequestBuilder<TranscodeType> Oooo0O0(boolean isTransformationRequired) {
        return (AppRequestBuilder<TranscodeType>) super.Oooo0O0(isTransformationRequired);
    }

    @Override
    public <Y> AppRequestBuilder<TranscodeType> OooOoo0(oO0oO000<Y> option, Y value) {
        return (AppRequestBuilder<TranscodeType>) super.OooOoo0(option, value);
    }

    @Override
    public AppRequestBuilder<TranscodeType> OoooOo0(String string) {
        // Like OoooOOo, returns this, so the chain keeps this builder.
        super.OoooOo0(string);
        return this;
    }
}
