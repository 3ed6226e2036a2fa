// Stand-in for the maker's utility kit (cn.velmeria.lmkit): the end of a step of an action sequence.
package cn.velmeria.lmkit.function.actionseq;

public interface ASCallback<T> {
    void onComplete(T result);

    void onError(Object error);
}
