package ornament.model.fly;

/**
 * 装扮显示状态: whether the item is highlighted, its frame style, and its badge, which is also
 * the state its buy button shows (7 locked, 8 use, 9 buy, 10 in use, 12 upgrade).
 */
public class OrnamentState {
    public boolean highlight;
    public int frame;
    public int badge;

    public void setHighlight(boolean highlight) {
        this.highlight = highlight;
    }

    public void setFrame(int frame) {
        this.frame = frame;
    }

    public void setBadge(int badge) {
        this.badge = badge;
    }
}
