package common;

/**
 * Values that apply while the server configuration has not given its own.
 */
public final class DefaultValues {

    private DefaultValues() {
    }

    public static final class Rookie {
        /** Grade below which a user is a rookie. */
        public static final int LEVEL = 3;
    }
}
