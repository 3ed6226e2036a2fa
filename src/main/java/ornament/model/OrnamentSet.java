/*
 * Groups the ornaments of one category, keeps them sorted for display and tracks which one is
 * selected. add stores each ornament under its id in a SortedSparseArray. The array's comparator
 * looks those ids up in the same array and orders them by sort group, then by price. select moves
 * the selected flag from the old ornament to the new one and broadcasts message 40300002.
 * getOrnamentAt reads the sorted order in rows of six.
 */
package ornament.model;

import cn.velmeria.common.torvedor.utils.MessageProxy;

import java.util.Comparator;

import ornament.collection.SortedSparseArray;
import ornament.model.fly.CategoryInfo;

public class OrnamentSet {

    private CategoryInfo category;
    protected SortedSparseArray<Ornament> list;
    private Ornament selected;

    public OrnamentSet(final CategoryInfo category) {
        this.category = category;
        // The comparator receives Integer keys (ornament ids), not ornaments, and fetches each
        // ornament from list. A key with no stored ornament compares equal to any other key.
        this.list = new SortedSparseArray<Ornament>(new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return compareOrnaments((Integer) lhs, (Integer) rhs);
            }

            // Orders by sort group, then by price; the price order is reversed when either side has rarity 1
            private int compareOrnaments(int lhs, int rhs) {
                Ornament lhsO = list.get(lhs);
                Ornament rhsO = list.get(rhs);
                if (lhsO == null || rhsO == null) {
                    return 0;
                }
                if (lhsO.getSortGroup() != rhsO.getSortGroup()) {
                    if (lhsO.getSortGroup() == rhsO.getSortGroup()) {
                        return 0;
                    }
                    if (lhsO.getSortGroup() > rhsO.getSortGroup()) {
                        return 1;
                    }
                    return -1;
                }
                if (lhsO.getPrice() == rhsO.getPrice()) {
                    return 0;
                }
                // Example with equal sort groups and prices 100 and 200: the result is -1 (cheaper
                // first) when neither ornament has rarity 1, and 1 (dearer first) when either one
                // has rarity 1.
                if (lhsO.getRarity() != 1 && rhsO.getRarity() != 1) {
                    if (lhsO.getPrice() > rhsO.getPrice()) {
                        return 1;
                    }
                    return -1;
                }
                if (lhsO.getPrice() < rhsO.getPrice()) {
                    return 1;
                }
                return -1;
            }

        });
    }

    public void select(Ornament ornament) {
        // oldId stays 0 when nothing was selected, so the first selection always broadcasts.
        int oldId = 0;
        if (selected != null) {
            oldId = selected.getId();
            selected.setSelected(false);
        }
        selected = ornament;

        if (ornament != null) {
            selected.setSelected(true);

            // The broadcast is skipped only when the new ornament has the same non-zero id as the
            // previous one. Re-selecting the same ornament still turns its flag off and then on
            // again.
            if (oldId == 0 || oldId != 0 && oldId != ornament.getId()) {
                MessageProxy.sendMessage(40300002,
                        ornament.getId(), ornament.getType(), "ornament != null");
            }
        } else {
            // A cleared selection sends 0 together with this category's type from getRarity, in
            // place of an ornament id and type.
            MessageProxy.sendMessage(40300002,
                    0, getRarity(), "ornament == null");
        }
    }

    public SortedSparseArray<Ornament> getId() {
        return list;
    }

    /**
     * Reads the ornament stored under this id without changing anything; returns null when the id
     * is absent.
     */
    public Ornament setState(int ornamentId) {
        return list.get(ornamentId);
    }

    public void add(Ornament ornament) {
        // Ornaments with id 0 are not stored. BubbleOrnament reports id 0 once its end time has
        // passed, so an expired bubble never enters the set.
        if(ornament.getId()!=0)
        list.put(ornament.getId(), ornament);
    }

    public CategoryInfo getType() {
        return category;
    }

    public int getRarity() {
        return getType().getType();
    }

    public String getTier() {
        return getType().getName();
    }

    // Six ornaments per row
    public Ornament getOrnamentAt(int column, int position) {
        // The index is column * 6 + position in sorted order. For example, column 2 and position 3
        // read index 15, the sixteenth ornament.
        return list.getSortedValue(column * 6 + position);
    }

    public Ornament getPrice() {
        // Returns the ornament chosen by the last select, or null.
        return selected;
    }
}
