package com.facebook.datasource;

/**
 * Stand-in for Fresco's DataSource (fresco is not served here): the result of one image fetch.
 * The stand-in pipeline fetches synchronously, so a source is finished when it is handed out.
 */
public class DataSource<T> {
    private T result;
    private Throwable failure;
    private boolean closed;

    public DataSource(T result, Throwable failure) {
        this.result = result;
        this.failure = failure;
    }

    public T getResult() {
        return closed ? null : result;
    }

    public boolean hasResult() {
        return !closed && result != null;
    }

    public boolean isFinished() {
        return true;
    }

    public boolean hasFailed() {
        return failure != null;
    }

    public Throwable getFailureCause() {
        return failure;
    }

    public boolean isClosed() {
        return closed;
    }

    public boolean close() {
        if (closed) {
            return false;
        }
        closed = true;
        result = null;
        return true;
    }
}
