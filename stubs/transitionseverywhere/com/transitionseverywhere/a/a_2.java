package com.transitionseverywhere.a;

import com.transitionseverywhere.utils.FloatProperty;

/**
 * Stand-in for transitionseverywhere's float property under the short name the code uses (the
 * library is not served here): a FloatProperty whose subclasses apply the value in a(object,
 * value).
 */
public abstract class a_2<T> extends FloatProperty<T> {
    public abstract void a(T object, float value);

    @Override
    public void setValue(T object, float value) {
        a(object, value);
    }
}
