/*
 * Base for the steps a chain runs. Subclasses supply execute() and a log tag, and the status a
 * step sets stays here for the chain to read afterwards.
 */
package ru.pelraro.auth.request;

/** A request that a chain ({@link RequestChain}) runs. */
public abstract class ChainedRequest implements Request {

    private ResponseStatus mStatus;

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
