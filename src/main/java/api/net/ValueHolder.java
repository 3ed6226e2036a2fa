/*
 * Holds one value fixed at construction, plus a separate ok flag that starts false and can be
 * changed later.
 */
package api.net;

public class ValueHolder<T> {
    private T value;
    private boolean ok;

    public ValueHolder(T value) {
        this.value = value;
    }

    public T getValue() {
        return value;
    }

    public boolean isOk() {
        return ok;
    }

    public void setOk(boolean ok) {
        this.ok = ok;
    }
}
