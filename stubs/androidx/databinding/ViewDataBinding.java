// Stand-in for the data-binding runtime's ViewDataBinding (androidx.databinding's runtime is not served):
// only the type the mapper returns.
package androidx.databinding;

/**
 * Empty, unlike the library class, which has getRoot and executePendingBindings.
 */
public abstract class ViewDataBinding {
}
