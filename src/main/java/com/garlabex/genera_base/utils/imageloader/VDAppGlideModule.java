package com.garlabex.genera_base.utils.imageloader;

import com.dradarex.t7;

/**
 * Declares no members of its own; all behaviour comes from the t7 superclass.
 */
public final class VDAppGlideModule extends t7 {
}
