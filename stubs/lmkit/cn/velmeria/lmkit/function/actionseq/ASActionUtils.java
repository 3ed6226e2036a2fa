// Stand-in for the maker's utility kit (cn.velmeria.lmkit): chains actions into a sequence. Each action starts when
// the one before completes, with its result; an error ends the sequence. The first action gets null.
package cn.velmeria.lmkit.function.actionseq;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ASActionUtils {
    private ASActionUtils() {
    }

    public static <I, O> Sequence<I, O> asSeq(ASAction<I, O> first) {
        return new Sequence<>(Collections.<ASAction>singletonList(first));
    }

    @SuppressWarnings("rawtypes")
    public static Sequence<Object, Object> asSeq(List actions) {
        List<ASAction> list = new ArrayList<>();
        for (Object action : actions) {
            list.add((ASAction) action);
        }
        return new Sequence<>(list);
    }

    /** Actions to run one after another; I is the first one's input and O the last one's result. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static final class Sequence<I, O> {
        private final List<ASAction> actions;

        private Sequence(List<ASAction> actions) {
            this.actions = actions;
        }

        public <N> Sequence<I, N> then(ASAction<? super O, N> next) {
            List<ASAction> list = new ArrayList<>(actions);
            list.add(next);
            return new Sequence<>(list);
        }

        public void start() {
            start(null);
        }

        public void start(ASCallback<? super O> callback) {
            runStep(0, null, (ASCallback) callback);
        }

        private void runStep(final int index, Object param, final ASCallback callback) {
            if (index >= actions.size()) {
                if (callback != null) {
                    callback.onComplete(param);
                }
                return;
            }
            actions.get(index).run(new ASCallback() {
                @Override
                public void onComplete(Object result) {
                    runStep(index + 1, result, callback);
                }

                @Override
                public void onError(Object error) {
                    if (callback != null) {
                        callback.onError(error);
                    }
                }
            }, param);
        }
    }
}
