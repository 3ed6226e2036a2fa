package com.transitionseverywhere.utils;

import android.util.Property;

/**
 * Stand-in for transitionseverywhere's IntProperty (the library is not served here): an
 * animatable int property whose subclasses say how the value is applied, for
 * ObjectAnimator.ofInt. Unless overridden, get gives null.
 */
public abstract class IntProperty<T> extends Property<T, Integer> {
    public IntProperty() {
        super(Integer.class, null);
    }

    public abstract void setValue(T object, int value);

    @Override
    public final void set(T object, Integer value) {
        setValue(object, value);
    }

    @Override
    public Integer get(T object) {
        return null;
    }
}
