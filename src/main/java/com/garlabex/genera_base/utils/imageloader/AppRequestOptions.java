/*
 * Narrows the return type of Glide's RequestOptions methods to this subclass, so options built
 * from it keep the AppRequestOptions type through a chain. Every override except lock calls the
 * superclass and casts its result, while lock returns this. AppRequestManager.setRequestOptions
 * converts any other options into this type before storing them. Because the class is final, an
 * object that passes these casts is exactly an AppRequestOptions.
 */
package com.garlabex.genera_base.utils.imageloader;

import android.graphics.Bitmap;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public final class AppRequestOptions extends RequestOptions implements Cloneable{
    @Override
    public AppRequestOptions clone() {
        // Object cloning keeps the runtime class, so the copy is an AppRequestOptions.
        return (AppRequestOptions) super.clone();
    }

    @Override
    public AppRequestOptions apply(BaseRequestOptions<?> other) {
        // AppRequestManager.setRequestOptions passes options of another RequestOptions subclass here on a new instance
        // to get an AppRequestOptions.
        return (AppRequestOptions) super.apply(other);
    }

    @Override
    public AppRequestOptions autoClone() {
        // Once auto-clone is set, Glide copies the options before each later change, so those
        // later calls may return a new object instead of this, which is why they cast the result.
        return (AppRequestOptions) super.autoClone();
    }

    @Override
    public AppRequestOptions lock() {
        // The superclass result is dropped and this is returned; after locking, a later change
        // throws unless auto-clone is set.
        super.lock();
        return this;
    }

    @Override
    public AppRequestOptions priority(Priority priority) {
        return (AppRequestOptions) super.priority(priority);
    }

    @Override
    public AppRequestOptions decode(Class<?> decodeClass) {
        return (AppRequestOptions) super.decode(decodeClass);
    }

    @Override
    public AppRequestOptions diskCacheStrategy(DiskCacheStrategy strategy) {
        return (AppRequestOptions) super.diskCacheStrategy(strategy);
    }

    @Override
    public AppRequestOptions centerCrop() {
        return (AppRequestOptions) super.centerCrop();
    }

    @Override
    public AppRequestOptions circleCrop() {
        return (AppRequestOptions) super.circleCrop();
    }

    @Override
    public AppRequestOptions override(int width, int height) {
        return (AppRequestOptions) super.override(width, height);
    }

    @Override
    public AppRequestOptions signature(Key signature) {
        return (AppRequestOptions) super.signature(signature);
    }

    @Override
    public <Y> AppRequestOptions set(Option<Y> option, Y value) {
        return (AppRequestOptions) super.set(option, value);
    }

    @Override
    public AppRequestOptions format(com.bumptech.glide.load.DecodeFormat option) {
        return (AppRequestOptions) super.format(option);
    }

    @Override
    public AppRequestOptions sizeMultiplier(float sizeMultiplier) {
        return (AppRequestOptions) super.sizeMultiplier(sizeMultiplier);
    }

    @Override
    public AppRequestOptions skipMemoryCache(boolean skipMemoryCache) {
        return (AppRequestOptions) super.skipMemoryCache(skipMemoryCache);
    }

    @Override
    public AppRequestOptions transform(Transformation<Bitmap> transformation) {
        return (AppRequestOptions) super.transform(transformation);
    }

    @Override
    public AppRequestOptions useAnimationPool(boolean isTransformationRequired) {
        return (AppRequestOptions) super.useAnimationPool(isTransformationRequired);
    }

    @Override
    public AppRequestOptions centerInside() {
        return (AppRequestOptions) super.centerInside();
    }
}
