package com.transitionseverywhere.utils;

import android.util.Property;

/**
 * Stand-in for transitionseverywhere's FloatProperty (the library is not served here): an
 * animatable float property whose subclasses say how the value is applied, for
 * ObjectAnimator.ofFloat. It is only written to, so get gives null.
 */
public abstract class FloatProperty<T> extends Property<T, Float> {
    public FloatProperty() {
        super(Float.class, null);
    }

    public abstract void setValue(T object, float value);

    @Override
    public final void set(T object, Float value) {
        setValue(object, value);
    }

    @Override
    public Float get(T object) {
        return null;
    }
}
