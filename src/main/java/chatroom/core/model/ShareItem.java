package chatroom.core.model;


public class ShareItem {

    private String icon;
    private String name;

    public ShareItem() {
    }

    public String getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

}
