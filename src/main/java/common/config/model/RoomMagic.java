package common.config.model;

/**
 * A room magic of the config table: its id and name.
 */
public class RoomMagic {
    private int id;
    private String name;

    public RoomMagic(int id, String name) {
        this.id = id;
        this.name = name;
    }
}
