/*
 * An immutable pair of ints: the constructor fixes both and they are only read back.
 */
package common.model;

/**
 * A key and its value.
 */
public class KeyValueItem {
    private int key;
    private int value;

    public KeyValueItem(int key, int value) {
        this.key = key;
        this.value = value;
    }

    public int getKey() {
        return key;
    }

    public int getValue() {
        return value;
    }
}
