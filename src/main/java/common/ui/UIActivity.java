/*
 * Base activity that builds one presenter plus sub-presenters keyed by their class and forwards
 * lifecycle, saved-state and ViewStub callbacks to all of them. Messages reach onMessage through a
 * MessageHost whose listeners come from provideMessages in onCreate. onInflateContentView creates
 * the presenters, and the lifecycle overrides use them without null checks, so it must run before
 * them. Each step does not always call the presenter method of the same name: onStop calls
 * onDestroyState and sub-presenter onRefresh, and saving calls onRestoreState, so check the
 * mapping before changing a presenter.
 */
package common.ui;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.util.Pair;
import android.view.View;
import android.view.ViewStub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Activity that forwards its lifecycle, state and ViewStub callbacks to a presenter and its sub-presenters.
 */
public abstract class UIActivity<Presenter extends common.ui.Presenter> extends BaseActivity implements PresenterView {
    /**
     * Keyed by the concrete class, so there is at most one sub-presenter per class.
     */
    protected Map<Class, SubPresenter> subPresenters;
    private MessageHost messageHandler;
    protected Presenter presenter;

    public UIActivity() {
        // Message dispatch ends in onMessage, so subclasses handle messages by overriding that
        // method.
        this.messageHandler = new BaseMessageActor() {
            @Override
            public boolean onMessage(Message msg) {
                return UIActivity.this.onMessage(msg);
            }
        };
    }

    /**
     * No sub-presenters by default; called once from onInflateContentView with the presenter that
     * was just created.
     */
    protected List<SubPresenter> createSubPresenters(Presenter presenter) {
        return new ArrayList();
    }

    /**
     * False means the message was not handled.
     */
    public boolean onMessage(Message message) {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fresh builder is passed on each onCreate; a null list throws instead of registering
        // nothing.
        List<Pair<Integer, MessageListener>> messages = this.provideMessages(new MessageRegistryBuilder());
        if (messages == null) {
            throw new IllegalArgumentException("provideMessages() cannot return null");
        } else {
            this.messageHandler.registerListeners(messages);
        }
    }

    @Override
    public final boolean handleMessage(Message msg) {
        // Final so that every message goes through the registered listeners and then onMessage.
        return this.messageHandler.dispatchMessage(msg);
    }

    @Override
    protected void onPreInitView() {
    }

    @Override
    protected void onInflateContentView() {
        this.presenter = this.providePresenter();
        if (this.presenter == null) {
            throw new IllegalArgumentException("providePresenter() cannot return null");
        } else {
            this.subPresenters = new HashMap();
            Iterator iterator = this.createSubPresenters(this.presenter).iterator();

            while(iterator.hasNext()) {
                SubPresenter presenter = (SubPresenter) iterator.next();
                // A second sub-presenter of the same class replaces the first.
                this.subPresenters.put(presenter.getClass(), presenter);
            }

        }
    }

    protected abstract List<Pair<Integer, MessageListener>> provideMessages(MessageRegistryBuilder builder);

    protected abstract Presenter providePresenter();

    @Override
    protected void onResume() {
        super.onResume();
        // On resume the presenter gets onBind while the sub-presenters get onInit.
        this.presenter.onBind();
        Iterator iterator = this.subPresenters.values().iterator();

        while(iterator.hasNext()) {
            SubPresenter presenter = (SubPresenter)iterator.next();
            presenter.onInit();
        }

    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Called after onResume, so presenters get onHide once the activity has resumed.
        this.presenter.onHide();
        Iterator iterator = this.subPresenters.values().iterator();

        while(iterator.hasNext()) {
            SubPresenter presenter = (SubPresenter)iterator.next();
            presenter.onHide();
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        this.presenter.onShow();
        Iterator iterator = this.subPresenters.values().iterator();

        while(iterator.hasNext()) {
            SubPresenter presenter = (SubPresenter)iterator.next();
            presenter.onShow();
        }

    }

    @Override
    protected void onStop() {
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
    protected void onDestroy() {
        super.onDestroy();
        // Registrations are cleared first, then the presenter is released and the sub-presenters
        // drop their messages.
        this.messageHandler.clearRegistrations();
        this.presenter.release();
        Iterator iterator = this.subPresenters.values().iterator();

        while(iterator.hasNext()) {
            SubPresenter presenter = (SubPresenter)iterator.next();
            presenter.unregisterMessages();
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Presenters write into outState through onRestoreState before the framework adds its own
        // state.
        this.presenter.onRestoreState(outState);
        Iterator iterator = this.subPresenters.values().iterator();

        while(iterator.hasNext()) {
            SubPresenter presenter = (SubPresenter)iterator.next();
            presenter.onRestoreState(outState);
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs after super restores view state; the presenter reads through onCreateState and
        // sub-presenters through onSaveState.
        this.presenter.onCreateState(savedInstanceState);
        Iterator iterator = this.subPresenters.values().iterator();

        while(iterator.hasNext()) {
            SubPresenter presenter = (SubPresenter)iterator.next();
            presenter.onSaveState(savedInstanceState);
        }

    }

    @Override
    public void onInflate(ViewStub stub, View inflated) {
        super.onInflate(stub, inflated);
        this.presenter.onViewStubInflated(stub, inflated);
        Iterator iterator = this.subPresenters.values().iterator();

        while(iterator.hasNext()) {
            SubPresenter presenter = (SubPresenter)iterator.next();
            presenter.onViewStubInflated(stub, inflated);
        }

    }

    @Override
    public <S extends SubPresenter> S getPresenter(Class<S> clazz) {
        // Exact-class lookup with an unchecked cast; it returns null for a class that was not
        // registered, including a superclass or interface of a registered one.
        return (S) this.subPresenters.get(clazz);
    }
}
