package com.garlabex.genera_base.utils.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.manager.RequestManagerTreeNode;

import java.io.File;

/**
 * Keeps options and builders typed as the App classes for callers of AppGlide.with.
 */
public class AppRequestManager extends RequestManager {
        /**
         * Creates a new manager.
         */
        public AppRequestManager(com.bumptech.glide.Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
                super(glide, lifecycle, treeNode, context);
        }

        /**
         * The builder casts here rely on the superclass result being an AppRequestBuilder, which
         * as(Class) below creates.
         */
        @Override
        public AppRequestBuilder<Drawable> asDrawable() {
                return (AppRequestBuilder<Drawable>) super.asDrawable();
        }

        @Override
        protected void setRequestOptions(RequestOptions toSet) {
                // The superclass always receives an AppRequestOptions: an instance of it is passed
                // as is, and any other RequestOptions is applied to a new AppRequestOptions first.
                if(toSet instanceof AppRequestOptions){
                        super.setRequestOptions(toSet);
                }else {
                        super.setRequestOptions(new AppRequestOptions().apply(toSet));
                }

        }

        @Override
        public <ResourceType> AppRequestBuilder<ResourceType> as(
            Class<ResourceType> resourceClass) {
                // Builds the subclass directly, passing the manager's glide and context fields,
                // instead of casting a superclass result.
                return new AppRequestBuilder<>(glide, this, resourceClass, context);
        }

        @Override
        public AppRequestBuilder<Bitmap> asBitmap() {
                return (AppRequestBuilder<Bitmap>) super.asBitmap();
        }

        @Override
        public AppRequestBuilder<File> asFile() {
                return (AppRequestBuilder<File>) super.asFile();
        }

        @Override
        public AppRequestBuilder<Drawable> load(String string) {
                return (AppRequestBuilder<Drawable>) super.load(string);
        }
}
