package pet.res;

/**
 * 宠物资源项: one named resource and its file in the package.
 */
public class PetResItem {
    private final String name;
    private final String fileName;

    public PetResItem(String name, String fileName) {
        this.name = name;
        this.fileName = fileName;
    }

    public String getName() {
        return name;
    }

    public String getFileName() {
        return fileName;
    }
}
