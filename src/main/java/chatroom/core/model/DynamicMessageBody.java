/*
 * Carries a joining member's charm, online duration and wealth, fixed at construction, plus
 * display flags that change as the news is shown. The no-argument constructor leaves every value
 * at zero and every flag false.
 */
package chatroom.core.model;

/**
 * The honour a member joins a room with (charm, online time, wealth), shown in the join news,
 * and whether that news is highlighted and already shown.
 */
public class DynamicMessageBody {
    private long charm;
    private long onlineDuration;
    private long wealth;
    /**
     * No constructor sets levelId; it stays zero until setLevelId is called.
     */
    private int levelId;
    private boolean highlighted;
    /**
     * shown and showEffect start false and change only through their setters.
     */
    private boolean shown;
    private boolean showEffect;

    public DynamicMessageBody() {
    }

    /**
     * Leaves highlighted false; the four-argument form sets it.
     */
    public DynamicMessageBody(long charm, long onlineDuration, long wealth) {
        this.charm = charm;
        this.onlineDuration = onlineDuration;
        this.wealth = wealth;
    }

    public DynamicMessageBody(long charm, long onlineDuration, long wealth, boolean highlighted) {
        // Delegates to the three-argument constructor, so the three values are assigned in one
        // place.
        this(charm, onlineDuration, wealth);
        this.highlighted = highlighted;
    }

    public long getCharm() {
        return charm;
    }

    public long getOnlineDuration() {
        return onlineDuration;
    }

    public long getWealth() {
        return wealth;
    }

    public int getLevelId() {
        return levelId;
    }

    public void setLevelId(int levelId) {
        this.levelId = levelId;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    public boolean isShown() {
        return shown;
    }

    public void setShown(boolean shown) {
        this.shown = shown;
    }

    public boolean isShowEffect() {
        return showEffect;
    }

    public void setShowEffect(boolean showEffect) {
        this.showEffect = showEffect;
    }
}
