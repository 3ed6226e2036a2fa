/*
 * Holds the room's expression state under the manager's own lock. That state is the expression
 * list fetched from the server, per-seat maps of expression, effect and gift effect keyed by seat
 * number, and the last picked expression. getExpressions starts at most one fetch at a time and
 * returns the shared list at once, so callers see it fill in once the reply arrives. The hidden
 * flag masks every seat expression without dropping any; the next setSeatExpression on any seat
 * lifts it.
 */
package chatroom.expression.manager;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

import api.net.ChatRoomWebApi;
import chatroom.expression.model.ExpressionInfo;
import chatroom.expression.model.ExpressionItem;
import chatroom.expression.model.SeatEffect;
import chatroom.expression.model.SeatExpression;
import chatroom.expression.model.SeatGiftEffect;

/**
 * The room's expressions: the list the server offers (fetched on first use), and the expression,
 * effect and gift effect each seat shows now.
 */
public class ExpressionManager {
    private final List<ExpressionItem> expressions = new ArrayList<>();
    private final List<SeatEffect> effects = new ArrayList<>();
    private final List<SeatGiftEffect> giftEffects = new ArrayList<>();
    private final SparseArray<SeatExpression> seatExpressions = new SparseArray<>();
    private final SparseArray<SeatEffect> seatEffects = new SparseArray<>();
    private final SparseArray<SeatGiftEffect> seatGiftEffects = new SparseArray<>();
    private SeatExpression selectedExpression;
    /**
     * True while a fetch is in flight, so calls made before the reply don't send a second request.
     */
    private boolean loading;
    private boolean hidden;

    public synchronized List<ExpressionItem> getExpressions() {
        // The first call returns the empty list. On failure, null data or an empty result, the
        // list stays empty and loading resets, so the next call asks again.
        if (expressions.isEmpty() && !loading) {
            loading = true;
            ChatRoomWebApi.getExpressionList(result -> {
                // Takes the manager's lock, so the list and the loading flag change under the same
                // lock as the other methods.
                synchronized (ExpressionManager.this) {
                    loading = false;
                    if (result.isSuccess() && result.getData() != null) {
                        expressions.clear();
                        for (ExpressionInfo info : result.getData()) {
                            expressions.add(new ExpressionItem(info));
                        }
                    }
                }
            });
        }
        return expressions;
    }

    public List<SeatEffect> getEffects() {
        return effects;
    }

    public List<SeatGiftEffect> getGiftEffects() {
        return giftEffects;
    }

    public synchronized void setSeatExpression(int seat, SeatExpression expression) {
        hidden = false;
        seatExpressions.put(seat, expression);
    }

    public synchronized SeatExpression getSeatExpression(int seat) {
        return hidden ? null : seatExpressions.get(seat);
    }

    public synchronized void setSeatEffect(int seat, SeatEffect effect) {
        seatEffects.put(seat, effect);
    }

    public synchronized SeatEffect getSeatEffect(int seat) {
        return seatEffects.get(seat);
    }

    public synchronized void setSeatGiftEffect(int seat, SeatGiftEffect effect) {
        seatGiftEffects.put(seat, effect);
    }

    public synchronized SeatGiftEffect getSeatGiftEffect(int seat) {
        return seatGiftEffects.get(seat);
    }

    public synchronized void clearSeatExpression(int seat) {
        seatExpressions.remove(seat);
    }

    /** Removes the dice expressions (type 2) from the seats. */
    public synchronized void clearDiceExpressions() {
        // Walks from the end so that a removeAt does not shift entries not yet visited.
        for (int i = seatExpressions.size() - 1; i >= 0; i--) {
            SeatExpression expression = seatExpressions.valueAt(i);
            if (expression != null && expression.getType() == 2) {
                seatExpressions.removeAt(i);
            }
        }
    }

    public synchronized void resetSeatExpressions() {
        seatExpressions.clear();
    }

    public synchronized void resetSeatEffects() {
        seatEffects.clear();
        seatGiftEffects.clear();
    }

    public synchronized void setSelectedExpression(SeatExpression expression) {
        selectedExpression = expression;
    }

    public synchronized SeatExpression getSelectedExpression() {
        return selectedExpression;
    }

    public synchronized void clearSelectedExpression() {
        selectedExpression = null;
    }

    /** Hides every seat expression until the next one is set. */
    public synchronized void hideAll() {
        // The stored expressions are kept, so after the next setSeatExpression all earlier ones
        // show again too.
        hidden = true;
    }
}
