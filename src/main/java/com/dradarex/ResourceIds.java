/*
 * Holds a single compile-time integer constant, readable without any Context.
 */
package com.dradarex;

public final class ResourceIds {

        public static final int mtrl_badge_content_description = 2131623936;
}
