package ru.pelraro.auth.request;

/** A request that a chain ({@link y}) runs; {@link #execute()} blocks until it has a status. */
public abstract class aa implements Request {

    private ResponseStatus mStatus;

    /** Runs the request on the calling (background) thread. */
    protected abstract void execute();

    protected abstract String getLogTag();

    @Override
    public ResponseStatus getStatus() {
        return mStatus;
    }

    @Override
    public void setStatus(ResponseStatus status) {
        mStatus = status;
    }
}
