/*
 * Stand-in for the interface of the same name in androidx.databinding:databinding-runtime, which
 * the registry does not serve.
 */
package androidx.databinding;

public interface DataBindingComponent {
}
