package common.config.model;

/**
 * The tips of a discover module: its type, its name and the tips by key.
 */
public class DiscoverModuleTips {
    private int type;
    private String name;
    private android.util.SparseArray<String> tips;

    public DiscoverModuleTips(int type, String name) {
        this.type = type;
        this.name = name;
        this.tips = new android.util.SparseArray<>();
    }

    public int getType() {
        return type;
    }

    public void addTip(int key, String text) {
        tips.put(key, text);
    }
}
