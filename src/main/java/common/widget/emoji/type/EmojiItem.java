package common.widget.emoji.type;

/**
 * An emoji of a package: the package id, the emoji id and its name. Emojis of a package sort by
 * id.
 */
public class EmojiItem {
    private int pkgId;
    private int id;
    private String name;

    public EmojiItem(int pkgId, int id) {
        this.pkgId = pkgId;
        this.id = id;
    }

    public EmojiItem(int pkgId, int id, String name) {
        this.pkgId = pkgId;
        this.id = id;
        this.name = name;
    }

    public int getPkgId() {
        return pkgId;
    }

    public int getPackageId() {
        return pkgId;
    }

    public int getType() {
        return pkgId;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name != null ? name : "";
    }

    public int getSortOrder() {
        return id;
    }
}
