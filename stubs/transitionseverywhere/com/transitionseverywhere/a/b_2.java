package com.transitionseverywhere.a;

import com.transitionseverywhere.utils.IntProperty;

/**
 * Stand-in for transitionseverywhere's int property under the short name the code uses (the
 * library is not served here): an IntProperty whose subclasses read the value in a(object) and
 * apply it in a(object, value).
 */
public abstract class b_2<T> extends IntProperty<T> {
    public abstract Integer a(T object);

    public abstract void a(T object, int value);

    @Override
    public void setValue(T object, int value) {
        a(object, value);
    }

    @Override
    public Integer get(T object) {
        return a(object);
    }
}
