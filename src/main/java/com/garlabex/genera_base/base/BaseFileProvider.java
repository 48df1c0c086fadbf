package com.garlabex.genera_base.base;

import androidx.core.content.FileProvider;

/**
 * Declares nothing itself; every behavior is inherited from FileProvider.
 */
public final class BaseFileProvider extends FileProvider {
}
