package cn.velmeria.common.torvedor.base.model;

/**
 * Result of an asynchronous request: onCallback with the request id, result code and data, or
 * onTimeout with the request id when no answer came.
 */
public interface Callback<T> {

    void onCallback(int requestId, int result, T data);

    void onTimeout(int requestId);
}
