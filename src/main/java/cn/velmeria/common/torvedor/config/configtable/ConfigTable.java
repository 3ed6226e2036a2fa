package cn.velmeria.common.torvedor.config.configtable;

/**
 * A configuration table. Type 2 tables are sections of the config tables XML (load gets an
 * XmlPullParser on the section's opening tag, named getName()); type 1 tables fetch their own
 * data (load gets a Boolean: whether they may compare tokens and fetch newer data).
 */
public abstract class ConfigTable {
    public static final int TYPE_SELF_LOADED = 1;
    public static final int TYPE_XML = 2;

    public abstract String getName();

    public abstract int getType();

    public abstract int getSize();

    protected abstract void load(Object data);

    void doLoad(Object data) {
        try {
            load(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
