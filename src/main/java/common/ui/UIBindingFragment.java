/*
 * Creates the fragment view with DataBindingUtil and then, once the superclass has created the
 * presenters, sets the presenter and every sub-presenter that qualifies as a binding variable. A
 * presenter qualifies only when it returns a variable id other than -1 together with a non-null
 * map, which is first copied into the presenter.
 */
package common.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Iterator;
import java.util.Map;

/**
 * Fragment whose layout is inflated through data binding; the presenter and sub-presenters
 * that provide a binding variable id and a map are bound to the layout.
 */
public abstract class UIBindingFragment<Presenter extends common.ui.Presenter, ViewDataBinding extends android.databinding.ViewDataBinding> extends UIFragment<Presenter> {
    private ViewDataBinding binding;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached to the container, since the fragment manager adds the returned root itself.
        this.binding = android.databinding.DataBindingUtil.inflate(inflater, this.getLayoutId(), container, false);
        return this.binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Super creates the presenter and sub-presenters, so this call must come before they are
        // used below.
        super.onViewCreated(view, savedInstanceState);
        int variableId = this.presenter.getLayoutId();
        Map state = this.presenter.getExtraParams();
        // Both an id other than -1 and a non-null map are needed; otherwise the presenter stays
        // unbound.
        if (variableId != -1 && state != null) {
            this.presenter.putAll(state);
            this.binding.setVariable(variableId, this.presenter);
        }

        Iterator iterator = this.subPresenters.values().iterator();

        while(iterator.hasNext()) {
            SubPresenter presenter = (SubPresenter)iterator.next();
            int layoutId = presenter.getLayoutId();
            Map states = presenter.getStateMap();
            // Sub-presenters follow the same rule, using their state map instead of extra params.
            if (layoutId != -1 && states != null) {
                presenter.putAll(states);
                this.binding.setVariable(layoutId, presenter);
            }
        }

    }
}
