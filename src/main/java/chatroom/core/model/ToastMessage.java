package chatroom.core.model;


public class ToastMessage {

    private int i;
    private String s;
    private int duration;
    private String text;

    public ToastMessage() {
    }

    public ToastMessage(String s, int i) {
        this.s = s;
        this.i = i;
    }

    public int getDuration() {
        return duration;
    }

    public String getText() {
        return text;
    }

}
