package com.garlabex.genera_base.utils.imageloader;

import com.bumptech.glide.module.AppGlideModule;

/**
 * Declares no members of its own; all behaviour comes from the AppGlideModule superclass.
 */
public final class VDAppGlideModule extends AppGlideModule {
}
