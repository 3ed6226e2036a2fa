/*
 * Fragment counterpart of the presenter-driven activity: it registers message listeners in
 * onCreate, builds a presenter and sub-presenters keyed by class in onViewCreated, and forwards
 * lifecycle, saved-state and ViewStub callbacks to them. onViewStateRestored creates the
 * presenters if they do not exist yet, so restore never runs against a null presenter. onDestroy
 * checks each field for null because it can run even if no view was created, while the other
 * lifecycle overrides expect the presenters to exist.
 */
package common.ui;

import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public abstract class UIFragment<Presenter extends common.ui.Presenter> extends BaseFragment implements PresenterView {
    protected Presenter presenter;
    /**
     * Null until onViewCreated or onViewStateRestored fills it; recreated whenever the view is
     * created again.
     */
    protected HashMap<Class, SubPresenter> subPresenters;
    private MessageHost messageHandler;

    public UIFragment() {
        // Routes dispatched messages to the overridable onMessage.
        this.messageHandler = new BaseMessageActor() {
            @Override
            public boolean onMessage(Message msg) {
                return UIFragment.this.onMessage(msg);
            }
        };
    }

    @Override
    public <S extends SubPresenter> S getPresenter(Class<S> clazz) {
        // Null-safe: it returns null before the presenters exist or when the class has no
        // registered sub-presenter.
        return this.subPresenters == null ? null : (S) this.subPresenters.get(clazz);
    }

    @Override
    public FragmentManager getSupportFragmentManager() {
        // Returns the fragment manager that holds this fragment, under the method name
        // PresenterView expects.
        return this.getFragmentManager();
    }

    public <VM extends ViewModel> VM getViewModel(Class<VM> clazz) {
        // Scoped to this fragment, so repeated calls for one class return the same ViewModel while
        // the fragment lives.
        return ViewModelProviders.of(this).get(clazz);
    }

    /**
     * Receives this fragment as the PresenterView; none by default.
     */
    protected List<SubPresenter> createSubPresenters(PresenterView view) {
        return new ArrayList();
    }

    public boolean onMessage(Message message) {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<Pair<Integer, MessageListener>> messages = this.provideMessages(new MessageRegistryBuilder());
        if (messages == null) {
            throw new IllegalArgumentException("provideMessages() cannot return null");
        } else {
            this.messageHandler.registerListeners(messages);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the view.
        return inflater.inflate(this.getLayoutId(), container, false);
    }

    /**
     * Also used by UIBindingFragment for its data-binding inflate.
     */
    public abstract int getLayoutId();

    protected final Pair<Integer, MessageListener> createMessagePair(int what, MessageListener listener) {
        return Pair.create(what, listener);
    }

    @SafeVarargs
    protected final <T> List<Pair<Integer, T>> createMessageList(Pair<Integer, T>... pairs) {
        // Arrays.asList returns a fixed-size list backed by the array, so adding to it throws.
        return Arrays.asList(pairs);
    }

    @Override
    protected boolean onHandleMessage(Message msg) {
        return false;
    }

    protected abstract List<Pair<Integer, MessageListener>> provideMessages(MessageRegistryBuilder builder);

    protected abstract Presenter providePresenter();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // providePresenter is not null-checked here, so it must return a presenter; a new one is
        // made each time the view is created.
        this.presenter = this.providePresenter();
        this.subPresenters = new HashMap();
        Iterator iterator = this.createSubPresenters(this).iterator();

        while(iterator.hasNext()) {
            SubPresenter presenter = (SubPresenter) iterator.next();
            this.subPresenters.put(presenter.getClass(), presenter);
        }

    }

    @Override
    public void onInflate(ViewStub stub, View inflated) {
        // Forwards a ViewStub inflation to the presenter and then to every sub-presenter.
        this.presenter.onViewStubInflated(stub, inflated);
        Iterator iterator = this.subPresenters.values().iterator();

        while(iterator.hasNext()) {
            SubPresenter presenter = (SubPresenter)iterator.next();
            presenter.onViewStubInflated(stub, inflated);
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        this.presenter.onShow();
        Iterator iterator = this.subPresenters.values().iterator();

        while(iterator.hasNext()) {
            SubPresenter presenter = (SubPresenter)iterator.next();
            presenter.onShow();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // The presenter gets onBind while the sub-presenters get onInit.
        this.presenter.onBind();
        Iterator iterator = this.subPresenters.values().iterator();

        while(iterator.hasNext()) {
            SubPresenter presenter = (SubPresenter)iterator.next();
            presenter.onInit();
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        // The presenter gets onDestroyState and the sub-presenters get onRefresh on each stop.
        this.presenter.onDestroyState();
        Iterator iterator = this.subPresenters.values().iterator();

        while(iterator.hasNext()) {
            SubPresenter presenter = (SubPresenter)iterator.next();
            presenter.onRefresh();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Presenters exist only after onViewCreated or onViewStateRestored, so destroying a
        // fragment that never reached them must skip these calls.
        if (this.presenter != null) {
            this.presenter.release();
        }

        if (this.subPresenters != null) {
            Iterator iterator = this.subPresenters.values().iterator();

            while(iterator.hasNext()) {
                SubPresenter presenter = (SubPresenter)iterator.next();
                presenter.unregisterMessages();
            }
        }

        if (this.messageHandler != null) {
            this.messageHandler.clearRegistrations();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // The presenter gets onPauseState while the sub-presenters get onRelease.
        this.presenter.onPauseState();
        Iterator iterator = this.subPresenters.values().iterator();

        while(iterator.hasNext()) {
            SubPresenter presenter = (SubPresenter)iterator.next();
            presenter.onRelease();
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Presenters write their state into outState through onRestoreState before super saves.
        this.presenter.onRestoreState(outState);
        Iterator iterator = this.subPresenters.values().iterator();

        while(iterator.hasNext()) {
            SubPresenter presenter = (SubPresenter)iterator.next();
            presenter.onRestoreState(outState);
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Creates the presenters here only if onViewCreated has not already done so.
        if (this.presenter == null) {
            this.presenter = this.providePresenter();
        }

        if (this.subPresenters == null) {
            this.subPresenters = new HashMap();
            Iterator createdIterator = this.createSubPresenters(this).iterator();

            while(createdIterator.hasNext()) {
                SubPresenter presenter = (SubPresenter) createdIterator.next();
                this.subPresenters.put(presenter.getClass(), presenter);
            }
        }

        // savedInstanceState is passed through unchanged and is null on a first creation.
        this.presenter.onCreateState(savedInstanceState);
        Iterator iterator = this.subPresenters.values().iterator();

        while(iterator.hasNext()) {
            SubPresenter presenter = (SubPresenter)iterator.next();
            presenter.onSaveState(savedInstanceState);
        }

    }
}
