package moment.manager;

/** The state of a moment being written, kept while the user picks or views its pictures. */
public class MomentStateManager {

    private static final MomentStateManager instance = new MomentStateManager();

    private Object state;

    public static MomentStateManager getInstance() {
        return instance;
    }

    public Object getState() {
        return state;
    }

    public void setState(Object state) {
        this.state = state;
    }

    public void clearState() {
        state = null;
    }
}
