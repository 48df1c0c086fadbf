package com.garlabex.genera_base.utils.imageloader;

import android.graphics.Bitmap;

import com.bumptech.glide.load.OooO0O0;
import com.bumptech.glide.load.oO0oO000;
import com.bumptech.glide.oO0o;
import com.dradarex.d8;
import com.dradarex.g2;
import com.dradarex.k8;
import com.dradarex.o5;

/**
 * Each override narrows the return type to AppRequestOptions so chained calls keep this type. The
 * casts throw ClassCastException if the superclass returns any other class.
 */
public final class AppRequestOptions extends k8 implements Cloneable{
    @Override
    public AppRequestOptions clone() {
        return (AppRequestOptions) super.clone();
    }

    @Override
    public AppRequestOptions oO0o0OOo(d8<?> other) {
        // AppRequestManager.OooO0OO passes options of another k8 subclass here on a new instance
        // to get an AppRequestOptions.
        return (AppRequestOptions) super.oO0o0OOo(other);
    }

    @Override
    public AppRequestOptions oO0o0Oo() {
        return (AppRequestOptions) super.oO0o0Oo();
    }

    /**
     * Unlike the other overrides, this one discards the superclass result and returns this
     * instance, so the chain continues on this object whatever the superclass returns.
     */
    @Override
    public AppRequestOptions OooOOo0() {
        super.OooOOo0();
        return this;
    }

    @Override
    public AppRequestOptions oO0o0o0(g2 priority) {
        return (AppRequestOptions) super.oO0o0o0(priority);
    }

    @Override
    public AppRequestOptions oO0o0o00(Class<?> decodeClass) {
        return (AppRequestOptions) super.oO0o0o00(decodeClass);
    }

    @Override
    public AppRequestOptions oO0o0o0O(o5 strategy) {
        return (AppRequestOptions) super.oO0o0o0O(strategy);
    }

    @Override
    public AppRequestOptions OooOOo() {
        return (AppRequestOptions) super.OooOOo();
    }

    @Override
    public AppRequestOptions OooOo00() {
        return (AppRequestOptions) super.OooOo00();
    }

    @Override
    public AppRequestOptions OooOo0o(int width, int height) {
        return (AppRequestOptions) super.OooOo0o(width, height);
    }

    @Override
    public AppRequestOptions OooOo(oO0o signature) {
        return (AppRequestOptions) super.OooOo(signature);
    }

    @Override
    public <Y> AppRequestOptions OooOoo0(oO0oO000<Y> option, Y value) {
        return (AppRequestOptions) super.OooOoo0(option, value);
    }

    @Override
    public AppRequestOptions OooOoo(com.bumptech.glide.load.oO0o option) {
        return (AppRequestOptions) super.OooOoo(option);
    }

    @Override
    public AppRequestOptions OooOooO(float sizeMultiplier) {
        return (AppRequestOptions) super.OooOooO(sizeMultiplier);
    }

    @Override
    public AppRequestOptions OooOooo(boolean skipMemoryCache) {
        return (AppRequestOptions) super.OooOooo(skipMemoryCache);
    }

    @Override
    public AppRequestOptions Oooo000(OooO0O0<Bitmap> transformation) {
        return (AppRequestOptions) super.Oooo000(transformation);
    }

    @Override
    public AppRequestOptions Oooo0O0(boolean isTransformationRequired) {
        return (AppRequestOptions) super.Oooo0O0(isTransformationRequired);
    }

    @Override
    public AppRequestOptions OooOOoo() {
        return (AppRequestOptions) super.OooOOoo();
    }
}
