/*
 * Stand-in for the class of the same name in androidx.databinding:databinding-runtime, which the
 * registry does not serve.
 */
package androidx.databinding;

/**
 * Empty, unlike the library's class, which has getRoot.
 */
public abstract class ViewDataBinding {
}
