/*
 * Pairs a fixed group id with a growable list of file names; getFileNames returns the live list,
 * so callers add to it directly.
 */
package pet.res;

import java.util.ArrayList;
import java.util.List;

/**
 * 宠物动画组: the animation files of one group.
 */
public class PetResGroup {
    private final int id;
    private final List<String> fileNames = new ArrayList<>();

    public PetResGroup(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public List<String> getFileNames() {
        return fileNames;
    }
}
