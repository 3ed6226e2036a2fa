package pet.res;

import android.util.SparseArray;

import java.util.HashMap;
import java.util.Map;

/**
 * 宠物资源包: the version, the named resources and the animation groups of one pet type and level.
 */
public class PetResPackage {
    private final int version;
    private final Map<String, PetResItem> items = new HashMap<>();
    private final SparseArray<PetResGroup> groups = new SparseArray<>();

    public PetResPackage(int version) {
        this.version = version;
    }

    public int getVersion() {
        return version;
    }

    public Map<String, PetResItem> getItems() {
        return items;
    }

    public SparseArray<PetResGroup> getGroups() {
        return groups;
    }
}
