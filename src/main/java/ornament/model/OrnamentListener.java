/*
 * Receives the selection changes and the general changes of one ornament.
 */
package ornament.model;

public interface OrnamentListener {
    void onSelectedChanged(boolean selected);
    void onOrnamentChanged(Ornament ornament);
}
