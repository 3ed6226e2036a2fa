package chatroom.expression.model;


public class SeatGiftEffect {

    private String animUrl;
    private int count;
    private int duration;
    private String extra;
    private String iconUrl;
    private int id;
    private String name;
    private int type;

    public SeatGiftEffect() {
    }

    public String getAnimUrl() {
        return animUrl;
    }

    public int getCount() {
        return count;
    }

    public int getDuration() {
        return duration;
    }

    public String getExtra() {
        return extra;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

}
