package com.garlabex.genera_base.base;

import com.dradarex.o0O0o;

/**
 * Declares nothing itself; every behavior is inherited from o0O0o.
 */
public final class BaseFileProvider extends o0O0o {
}
