package common.config.model;

/**
 * A network route: its tag, master, slave and backup addresses, the provider check, and two short
 * pack indexes.
 */
public class Route {
    private String tag;
    private String master;
    private String slave;
    private String backup;
    private String checkProvider;
    private int shortPack1;
    private int shortPack2;

    public Route(String tag, String master, String slave, String backup, String checkProvider) {
        this.tag = tag;
        this.master = master;
        this.slave = slave;
        this.backup = backup;
        this.checkProvider = checkProvider;
    }

    public void setShortPackIndexes(int shortPack1, int shortPack2) {
        this.shortPack1 = shortPack1;
        this.shortPack2 = shortPack2;
    }
}
