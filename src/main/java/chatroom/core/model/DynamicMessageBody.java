package chatroom.core.model;


public class DynamicMessageBody {

    private long onlineDur;
    private long charm;
    private boolean highlighted;
    private boolean shown;
    private boolean showEffect;
    private int levelId;
    private int wealth;

    public DynamicMessageBody() {
    }

    public DynamicMessageBody(long charm, long onlineDur, long wealth) {
        this.charm = charm;
        this.onlineDur = onlineDur;
        this.wealth = (int) wealth;
    }

    public int getLevelId() {
        return levelId;
    }

    public int getWealth() {
        return wealth;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public void setHighlighted(boolean value) {
        this.highlighted = value;
    }

    public void setShowEffect(boolean value) {
        this.showEffect = value;
    }

    public void setShown(boolean value) {
        this.shown = value;
    }

}
