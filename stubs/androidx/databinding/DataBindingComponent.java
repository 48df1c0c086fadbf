// Stand-in for the data-binding runtime's DataBindingComponent (the layouts here use no binding adapters).
package androidx.databinding;

/** Hands binding adapters to the bindings; this app's layouts declare none. */
public interface DataBindingComponent {
}
