package common.ui;

/**
 * Chooses which variant of a header slot is shown; NONE shows none.
 */
public enum HeaderMode {
    NONE,
    ICON,
    TEXT,
    TAB
}
