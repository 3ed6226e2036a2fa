/*
 * Holds the outcome of a request: a success flag, a typed payload, an untyped extra value and a
 * finished flag. Every field has a setter, so a callback can fill in one instance after it is
 * created.
 */
package api.net;

public class ApiResult<T> {
    private boolean success;
    private T data;
    private Object extra;
    private boolean finished;

    /**
     * Leaves success false and every other field at its default until a setter runs.
     */
    public ApiResult() {
    }

    public ApiResult(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public Object getExtra() {
        return extra;
    }

    public void setExtra(Object extra) {
        this.extra = extra;
    }

    public boolean isFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }
}
