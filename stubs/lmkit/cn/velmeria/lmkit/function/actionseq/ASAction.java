// Stand-in for the maker's utility kit (cn.velmeria.lmkit): one step of an action sequence; it gets the result of
// the step before and ends by telling the callback its own result or an error.
package cn.velmeria.lmkit.function.actionseq;

public interface ASAction<I, O> {
    void run(ASCallback<O> callback, I param);
}
