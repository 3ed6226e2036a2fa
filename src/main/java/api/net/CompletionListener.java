/*
 * Receives the ApiResult of an asynchronous API call once it completes.
 */
package api.net;

public interface CompletionListener<T> {
    void onCompleted(ApiResult<T> result);
}
