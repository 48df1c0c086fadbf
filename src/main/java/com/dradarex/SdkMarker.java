/*
 * Marker interface with no methods, annotated with KeepForSdk.
 */
package com.dradarex;

import com.google.android.gms.common.annotation.KeepForSdk;

@KeepForSdk
public interface SdkMarker {
}
