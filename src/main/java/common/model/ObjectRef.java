package common.model;

/**
 * A reference to a cached value that is held either strongly or only weakly. hold() makes it
 * strong and returns the value; a weak one lasts while others hold the value.
 */
public class ObjectRef<T> {
    private T strong;
    private java.lang.ref.WeakReference<T> weak;

    public ObjectRef(T value, boolean strong) {
        this.weak = new java.lang.ref.WeakReference<>(value);
        this.strong = strong ? value : null;
    }

    public boolean isStrong() {
        return strong != null;
    }

    public T get() {
        return strong != null ? strong : weak.get();
    }

    public T hold() {
        strong = get();
        return strong;
    }
}
