/*
 * Immutable event that carries one flag, whether closing the drawer should animate, and is
 * compared by that flag alone.
 */
package com.dradarex;

public final class CloseDrawerEvent {
  private final boolean animate;
  
  public CloseDrawerEvent(boolean animate) {
    this.animate = animate;
  }

  public boolean getAnimate() {
    return this.animate;
  }
  
  @Override
  public boolean equals(Object o) {
    // The same instance is equal at once; otherwise only another CloseDrawerEvent with the same
    // flag is equal.
    if (this != o) {
      if (o instanceof CloseDrawerEvent) {
        CloseDrawerEvent other = (CloseDrawerEvent) o;
        if (this.animate == other.animate)
          return true;
      }
      return false;
    }
    return true;
  }
  
  @Override
  public int hashCode() {
    // true hashes to 1 and false to 0, which keeps equal events at equal hashes.
    return this.animate ? 1 : 0;
  }
  
  @Override
  public String toString() {
    return "CloseDrawerEvent(animate=" + this.animate + ")";
  }
}
