package common.config;

import booter.SplashUI;

/**
 * The screens that may run before the worker side has booted: they are not sent back to the
 * splash screen, get no invite links, and do not trigger a location check on focus.
 */
public final class SplashExemptions {

    private SplashExemptions() {
    }

    public static boolean isExempt(Class<?> cls) {
        return cls != null && SplashUI.class.isAssignableFrom(cls);
    }

    public static boolean isFocusCheckExempt(Class<?> cls) {
        return isExempt(cls);
    }
}
