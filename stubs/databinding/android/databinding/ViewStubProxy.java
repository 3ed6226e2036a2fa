package android.databinding;

import android.view.View;
import android.view.ViewStub;

/**
 * Stand-in for the data-binding runtime's ViewStubProxy (the runtime is not served here): watches
 * a ViewStub and, once it is inflated, binds the inflated layout when that layout has a binding
 * class, then passes the event on to the listener set here.
 */
public class ViewStubProxy {
    private ViewStub viewStub;
    private View root;
    private ViewDataBinding viewDataBinding;
    private ViewDataBinding containingBinding;
    private ViewStub.OnInflateListener listener;

    public ViewStubProxy(ViewStub viewStub) {
        this.viewStub = viewStub;
        if (viewStub != null) {
            viewStub.setOnInflateListener((stub, inflated) -> {
                root = inflated;
                DataBindingComponent component = containingBinding != null ? containingBinding.mBindingComponent : null;
                viewDataBinding = DataBindingUtil.bind(component, inflated, stub.getLayoutResource());
                this.viewStub = null;
                if (listener != null) {
                    listener.onInflate(stub, inflated);
                    listener = null;
                }
                if (containingBinding != null) {
                    containingBinding.invalidateAll();
                }
            });
        }
    }

    public void setContainingBinding(ViewDataBinding containingBinding) {
        this.containingBinding = containingBinding;
    }

    public boolean isInflated() {
        return root != null;
    }

    public View getRoot() {
        return root;
    }

    public ViewDataBinding getBinding() {
        return viewDataBinding;
    }

    public ViewStub getViewStub() {
        return viewStub;
    }

    public void setOnInflateListener(ViewStub.OnInflateListener listener) {
        if (viewStub != null) {
            this.listener = listener;
        }
    }
}
