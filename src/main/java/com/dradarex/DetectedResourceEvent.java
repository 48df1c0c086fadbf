/*
 * Immutable value holding one origin URL, with equality, hash code and string form all based only
 * on that URL.
 */
package com.dradarex;

import kotlin.jvm.internal.Intrinsics;

public final class DetectedResourceEvent {
   private final String originUrl;

   public DetectedResourceEvent(String originUrl) {
      // A null URL throws here, so every constructed event holds a non-null URL.
      Intrinsics.checkNotNullParameter(originUrl, "originUrl");
      this.originUrl = originUrl;
   }

   public final String getOriginUrl() {
      return this.originUrl;
   }

   @Override
   public boolean equals(Object other) {
      // The same reference is equal at once; otherwise the other object must be a
      // DetectedResourceEvent with an equal URL.
      if (this != other) {
         if (!(other instanceof DetectedResourceEvent)) {
            return false;
         }

         DetectedResourceEvent event = (DetectedResourceEvent)other;
         if (!Intrinsics.areEqual(this.originUrl, event.originUrl)) {
            return false;
         }
      }

      return true;
   }

   @Override
   public int hashCode() {
      String url = this.originUrl;
      return url != null ? url.hashCode() : 0;
   }

   @Override
   public String toString() {
      return "DetectedResourceEvent(originUrl=" + this.originUrl + ")";
   }
}
