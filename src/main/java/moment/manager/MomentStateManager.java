package moment.manager;

public class MomentStateManager {
}
