package com.garlabex.genera_base.utils.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.ooOOoOO0;
import com.dradarex.k7;
import com.dradarex.k8;
import com.dradarex.p7;

import java.io.File;

/**
 * Keeps options and builders typed as the App classes for callers of AppGlide.with.
 */
public class AppRequestManager extends ooOOoOO0 {
        /**
         * Creates a new manager.
         */
        public AppRequestManager(com.bumptech.glide.oO0o0o00 glide, k7 lifecycle, p7 treeNode, Context context) {
                super(glide, lifecycle, treeNode, context);
        }

        /**
         * The builder casts here rely on the superclass result being an AppRequestBuilder, which
         * oO0o0Ooo below creates.
         */
        @Override
        public AppRequestBuilder<Drawable> oO0o0oOo() {
                return (AppRequestBuilder<Drawable>) super.oO0o0oOo();
        }

        @Override
        protected void OooO0OO(k8 toSet) {
                // The superclass always receives an AppRequestOptions: an instance of it is passed
                // as is, and any other k8 is applied to a new AppRequestOptions first.
                if(toSet instanceof AppRequestOptions){
                        super.OooO0OO(toSet);
                }else {
                        super.OooO0OO(new AppRequestOptions().oO0o0OOo(toSet));
                }

        }

        @Override
        public <ResourceType> AppRequestBuilder<ResourceType> oO0o0Ooo(
            Class<ResourceType> resourceClass) {
                // Builds the subclass directly, passing the manager's oO0o0Oo and oO0o0OoO fields,
                // instead of casting a superclass result.
                return new AppRequestBuilder<>(oO0o0Oo, this, resourceClass, oO0o0OoO);
        }

        @Override
        public AppRequestBuilder<Bitmap> oO0o0o0() {
                return (AppRequestBuilder<Bitmap>) super.oO0o0o0();
        }

        @Override
        public AppRequestBuilder<File> oO0o0ooO() {
                return (AppRequestBuilder<File>) super.oO0o0ooO();
        }

        @Override
        public AppRequestBuilder<Drawable> oO0oO00(String string) {
                return (AppRequestBuilder<Drawable>) super.oO0oO00(string);
        }
}
