package common.widget.inputbox.view;

import android.text.Editable;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Event hub for the input box that keeps four lazily created listener lists and sends each call to
 * every listener in one list. Show, hide and change notices go to ViewStateListener and
 * FunctionChangeListener, and typed text goes to TextListener. hideFunctions and showFunctions ask
 * each FunctionListener to act and report whether any of them did.
 */
public class InputBoxObserver {

    /**
     * Copy-on-write lists iterate over a snapshot, so a listener may add or remove listeners
     * during a notification without a ConcurrentModificationException. Each list stays null until
     * its first add.
     */
    private CopyOnWriteArrayList<FunctionChangeListener> functionChangeListeners;
    private CopyOnWriteArrayList<ViewStateListener> viewListeners;
    private CopyOnWriteArrayList<TextListener> textListeners;
    private CopyOnWriteArrayList<FunctionListener> functionListeners;

    public void addViewListener(ViewStateListener listener) {
        if (viewListeners == null) viewListeners = new CopyOnWriteArrayList<>();
        viewListeners.add(listener);
    }

    public void notifyFunctionShow(InputFunction function) {
        if (viewListeners != null && viewListeners.size() > 0) {
            for (ViewStateListener listener : viewListeners) {
                listener.onFunctionShow(function);
            }
        }
    }

    public void notifyFunctionHide(InputFunction function) {
        if (viewListeners != null && viewListeners.size() > 0) {
            for (ViewStateListener listener : viewListeners) {
                listener.onFunctionHide(function);
            }
        }
    }

    public void notifyFunctionChanged(InputFunction function) {
        if (functionChangeListeners != null && functionChangeListeners.size() > 0){
            for (FunctionChangeListener listener: functionChangeListeners){
                listener.onFunctionChanged(function);
            }
        }
    }

    public void notifyTextChanged(Editable editable) {
        if (textListeners != null && textListeners.size() > 0) {
            for (TextListener listener : textListeners) {
                listener.onTextChanged(editable);
            }
        }
    }

    public void addFunctionListener(FunctionListener listener) {
        // Duplicates are not filtered. InputBoxView removes its listener before adding it again so
        // it is called once per request.
        if (functionListeners == null) functionListeners = new CopyOnWriteArrayList<>();
        functionListeners.add(listener);
    }

    public void removeFunctionListener(FunctionListener listener){
        if (functionListeners == null) return;
        // Removes only the first matching entry; removing a listener that was never added does
        // nothing.
        functionListeners.remove(listener);
    }

    public boolean hideFunctions() {
        boolean result = false;
        if (functionListeners != null && functionListeners.size() > 0) {
            // Every listener is called even after one returns true. The result is the OR of all
            // answers, and it is false when none are registered.
            for (FunctionListener listener : functionListeners) {
                if (listener.hideFunction()) result = true;
            }
        }
        return result;
    }

    public boolean showFunctions() {
        boolean result = false;
        if (functionListeners != null && functionListeners.size() > 0) {
            for (FunctionListener listener : functionListeners) {
                if (listener.showFunction()) result = true;
            }
        }
        return result;
    }

    public interface ViewStateListener {

        void onFunctionShow(InputFunction function);

        void onFunctionHide(InputFunction function);
    }

    public interface FunctionChangeListener{
        void onFunctionChanged(InputFunction function);
    }

    public interface TextListener {

        void onTextChanged(Editable editable);
    }

    public interface FunctionListener {

        boolean hideFunction();

        boolean showFunction();
    }
}
