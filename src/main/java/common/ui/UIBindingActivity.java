/*
 * Wraps setContentView so that the content stub's inflated view is bound with DataBindingUtil and
 * the resulting binding is kept in the binding field.
 */
package common.ui;

import android.view.View;
import android.view.ViewStub;

public abstract class UIBindingActivity<Presenter extends common.ui.Presenter, ViewDataBinding extends android.databinding.ViewDataBinding> extends UIActivity<Presenter> {
    private ViewDataBinding binding;

    @Override
    public void setContentView(int layoutResID) {
        (new android.databinding.ViewStubProxy(this.mContentView)).setOnInflateListener((stub, view) -> {
            this.bindView(stub, view);
        });
        // The listener is attached before super.setContentView so it is already registered when
        // that call runs.
        super.setContentView(layoutResID);
    }

    private void bindView(ViewStub stub, View view) {
        this.binding = android.databinding.DataBindingUtil.bind(view);
    }
}
