/*
 * Static float helpers for 2D geometry: Euclidean distance, the farthest box corner from a point,
 * a one-sided reach test and linear interpolation.
 */
package com.dradarex;

public final class GeometryUtils {
   public static float distance(float x1, float y1, float x2, float y2) {
      float x = x2 - x1;
      float y = y2 - y1;
      // Math.hypot computes the root of the summed squares, so (0,0) to (3,4) gives 5.
      return (float)Math.hypot((double)x, (double)y);
   }

   public static float maxDistanceToCorners(float x, float y, float boxLeft, float boxTop, float boxRight, float boxBottom) {
      float distanceLT = distance(x, y, boxLeft, boxTop);
      float distanceRT = distance(x, y, boxRight, boxTop);
      float distanceRB = distance(x, y, boxRight, boxBottom);
      float distanceLB = distance(x, y, boxLeft, boxBottom);
      return maxOfFour(distanceLT, distanceRT, distanceRB, distanceLB);
   }

   public static boolean isWithinReach(float reach, float point, float center) {
      // Only the upper bound is tested: with reach 2 and center 5, point 7 passes, and so does any
      // smaller point.
      return reach + center >= point;
   }

   public static float lerp(float x1, float x2, float ratio) {
      // Ratio 0 gives x1, ratio 1 gives x2 and 0.5 gives the midpoint; ratios outside 0..1
      // extrapolate.
      return (1.0F - ratio) * x1 + ratio * x2;
   }

   private static float maxOfFour(float a, float b, float c, float d) {
      // a wins only when it strictly beats the other three, then b if it strictly beats c and d,
      // else the larger of c and d; ties fall through to a later argument of the same value.
      if (!(a > b) || !(a > c) || !(a > d)) {
         float max = b;
         if (!(b > c) || !(b > d)) {
            max = c;
            if (!(c > d)) {
               return d;
            }
         }

         return max;
      } else {
         return a;
      }
   }
}
