/*
 * Base class for a presenter that is also an observable string-keyed map and is bound to a
 * PresenterView container that supplies views, a handler and sibling presenters. The constructor
 * registers the bindings from getBindings with an internal message actor that forwards each
 * message to handleMessage, and unregisterMessages clears them. Clicks are routed by view id
 * through clickHandlers. The lifecycle and state hooks are empty defaults for subclasses to
 * override.
 */
package common.ui;

import android.databinding.ObservableArrayMap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.Pair;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewStub;

import cn.velmeria.common.torvedor.utils.AppUtils;

import java.util.List;
import java.util.Map;

public abstract class SubPresenter<PresenterContainer extends PresenterView> extends ObservableArrayMap<String, Object> {

    private PresenterContainer container;

    private SparseArray<ViewListener> clickHandlers = new SparseArray<>();
    private SparseArray<MessageListener> bindings = new SparseArray<>();
    /**
     * Each message that reaches the registered bindings goes to handleMessage, which subclasses
     * override.
     */
    private MessageHost messageHandler = new BaseMessageActor() {
        @Override
        public boolean onMessage(Message msg) {
            return handleMessage(msg);
        }
    };

    private View.OnClickListener clickListener = v -> dispatchClick(v);

    private void dispatchClick(View view) {
        // A view id with no registered handler makes the click do nothing.
        ViewListener handler = clickHandlers.get(view.getId());
        if (handler != null) {
            try {
                // Any Throwable from a handler is caught and logged, so it never leaves
                // dispatchClick.
                handler.handle(view);
            } catch (Throwable e) {
                Log.e("SubPresenter", "Click handler failed for view id " + view.getId(), e);
            }
        }
    }

    public SubPresenter(PresenterContainer container) {
        this.container = container;
        // getBindings runs inside the constructor, before a subclass's own field initializers, so
        // an override must not depend on the subclass's fields.
        this.messageHandler.registerListeners(getBindings(new MessageRegistryBuilder()));
    }

    /**
     * Returns the builder's pairs as they are; subclasses add their message bindings to the
     * builder before returning.
     */
    public List<Pair<Integer, MessageListener>> getBindings(MessageRegistryBuilder builder) {
        return builder.getPairs();
    }

    protected PresenterContainer getContainer() {
        return container;
    }

    protected <T extends View> T findView(int id) {
        // Delegates view lookup to the container's $ method.
        return container.$(id);
    }

    protected Handler getHandler() {
        return container.getHandler();
    }

    public <T extends SubPresenter> T getPresenter(Class<T> clazz) {
        return container.getPresenter(clazz);
    }

    protected void unregisterMessages() {
        this.messageHandler.clearRegistrations();
    }

    public void showToast(int resId) {
        AppUtils.showToast(resId);
    }

    public void showToast(String text) {
        AppUtils.showToast(text);
    }

    /**
     * -1 means the presenter supplies no layout unless a subclass overrides this.
     */
    public int getLayoutId() {
        return -1;
    }

    protected void onInit() {

    }

    protected void onShow() {

    }

    protected void onHide() {

    }

    protected void onRelease() {

    }

    protected void onViewStubInflated(ViewStub stub, View inflated) {

    }

    /**
     * Returns false by default, so the message is reported as unhandled.
     */
    protected boolean handleMessage(Message msg) {
        return false;
    }

    protected void onSaveState(Bundle outState) {

    }

    protected void onRestoreState(Bundle savedInstanceState) {

    }
    
    public Map<String, Object> getStateMap() {
        // Returns null by default; subclasses supply a map if they have state to expose.
        return null;
    }

    protected void onRefresh() {

    }

}
