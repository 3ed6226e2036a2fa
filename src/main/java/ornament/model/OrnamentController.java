/*
 * Holds the ornament sets keyed by type, along with the ornament currently selected, and sends buy
 * requests. select updates the matching OrnamentSet and the controller's own field, then
 * broadcasts message 40300010 with the new ornament's id and type, or with zeros when the
 * selection is cleared. updateSelected does the same broadcast without touching any set. Lookups
 * by type and id go through the sets map, which callers fill through getSets.
 */
package ornament.model;

import android.util.SparseArray;

import api.cpp.request.MsgBubbleApi;
import api.cpp.request.OrnamentApi;

import cn.velmeria.common.torvedor.utils.MessageProxy;

import ornament.core.OrnamentManager;
import ornament.model.fly.OrnamentState;

public class OrnamentController {

    /**
     * Keyed by ornament type; get returns null for a type that was never added.
     */
    private SparseArray<OrnamentSet> sets = new SparseArray<>();
    private Ornament selected;

    public void sendBuy(int ornamentType, int ornamentId, int currencyType, int duration, int quantity) {
        // Type 10000 goes to the message-bubble API, with the currency passed as a boolean that is
        // true only for currencyType 1. Every other type goes to OrnamentApi with the currency
        // type unchanged.
        if (ornamentType == 10000) {
            MsgBubbleApi.buyMsgBubble(ornamentId, currencyType == 1, duration, quantity);
        } else {
            OrnamentApi.buyOrnament(ornamentId, ornamentType, currencyType, duration, quantity);
        }
    }

    public void removeOrnament(int categoryId, int ornamentId) {
        OrnamentIcon ornament = OrnamentManager.getOrnament(categoryId, ornamentId);
        if (ornament != null) {
            OrnamentManager.useOrnament(ornament);
        }
    }

    public OrnamentState getStyle(int id, int field) {
        OrnamentSet set = getSet(field);
        Ornament ornament = null;
        if (set != null) {
            ornament = set.setState(id);
        }
        // When the type has no set, or the set holds no ornament with this id, a default style is
        // returned: no highlight, frame 1, badge 7. This is the same style BaseOrnament gives an
        // ornament of any rarity other than 1 that is neither installed nor upgradable.
        if (ornament == null) {
            OrnamentState style = new OrnamentState();
            style.highlight = false;
            style.frame = 1;
            style.badge = 7;
            return style;
        }

        return ornament.getStyle();
    }

    public void select(int id, Ornament ornament) {
        // The selection is still stored and broadcast when no set exists for this type.
        OrnamentSet set = getSet(id);
        if (set != null) {
            set.select(ornament);
        }
        selected = ornament;
        if (selected != null) {
            MessageProxy.sendMessage(40300010, selected.getId(), selected.getType());
        } else {
            MessageProxy.sendMessage(40300010, 0, 0);
        }
    }

    public void updateSelected(int id, Ornament ornament) {
        // Unlike select, this leaves every OrnamentSet's selection and each ornament's selected
        // flag unchanged.
        selected = ornament;
        if (selected != null) {
            MessageProxy.sendMessage(40300010, selected.getId(), selected.getType());
        } else {
            MessageProxy.sendMessage(40300010, 0, 0);
        }
    }

    public Ornament getSelected() {
        return selected;
    }

    public void setSelected(Ornament selected) {
        this.selected = selected;
    }

    public OrnamentSet getSet(int type) {
        return sets.get(type);
    }

    public SparseArray<OrnamentSet> getSets() {
        return sets;
    }

    /**
     * Returns null when the type has no set or the id is absent from it.
     */
    public Ornament getOrnamentById(int ornamentType, int ornamentId) {
        if (getSet(ornamentType) != null) {
            return getSet(ornamentType).setState(ornamentId);
        }
        return null;
    }
}
