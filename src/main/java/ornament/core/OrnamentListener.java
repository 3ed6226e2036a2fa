/*
 * Callback contract for ornament changes: a type's list replaced, ornaments updated, one selected,
 * one purchased, and one removed.
 */
package ornament.core;

import java.util.List;

import ornament.model.OrnamentIcon;

public interface OrnamentListener {
    void onTypeUpdated(int type, List<OrnamentIcon> ornaments);

    void onOrnamentsUpdated(int type, int id, List<OrnamentIcon> state);

    void onSelected(int type, int id, int param);

    void onPurchased(int type, int id, int amount, int state, int remainAd);

    void onRemoved(int type, int id, int flags);

}
