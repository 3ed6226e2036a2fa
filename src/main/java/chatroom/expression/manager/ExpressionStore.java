package chatroom.expression.manager;

/**
 * The store of expression resources; the room keeps one, nothing reads from it yet.
 */
public class ExpressionStore {
}
