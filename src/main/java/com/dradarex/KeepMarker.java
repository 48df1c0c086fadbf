/*
 * Empty interface annotated with KeepForSdk; it declares no members.
 */
package com.dradarex;

import com.google.android.gms.common.annotation.KeepForSdk;

@KeepForSdk
public interface KeepMarker {}
