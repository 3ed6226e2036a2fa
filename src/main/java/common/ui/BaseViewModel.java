/*
 * ViewModel that routes messages to handleMessage through an anonymous message actor. It registers
 * the listener pairs from createMessageHandlers on construction and clears the registrations in
 * onCleared.
 */
package common.ui;

import android.arch.lifecycle.ViewModel;
import android.os.Message;
import android.support.v4.util.Pair;

import java.util.List;

public abstract class BaseViewModel extends ViewModel {

    private MessageHost handlerManager = new BaseMessageActor() {
        @Override
        public boolean onMessage(Message msg) {
            return handleMessage(msg);
        }
    };

    public BaseViewModel() {
        handlerManager.registerListeners(createMessageHandlers(new MessageRegistryBuilder()));
    }

    @Override
    protected void onCleared() {
        handlerManager.clearRegistrations();
    }

    /**
     * Called from the base constructor before subclass field initializers run, so implementations
     * cannot rely on their own fields.
     */
    protected abstract List<Pair<Integer, MessageListener>> createMessageHandlers(MessageRegistryBuilder builder);

    public boolean handleMessage(Message msg) {
        return false;
    }

}
