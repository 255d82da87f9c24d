/*
 * Requests are taken one at a time from a locked queue on a worker thread named "registration".
 * After each step, onRequestCompleted lets the subclass read its result and queue more. The
 * listener is then called on the main thread, once the queue is empty or a step has thrown.
 */
package ru.pelraro.auth.request;

import android.os.Handler;
import android.os.Looper;

import java.util.LinkedList;

/** Runs the queued requests in order off the main thread; a step may queue the next one. */
public abstract class RequestChain implements Request {

    public interface OnCompleteListener {
        void onComplete(RequestChain chain);
    }

    /**
     * Guarded by its own lock, because addRequest can run on the worker inside onRequestCompleted
     * while other threads also use the queue.
     */
    private final LinkedList<ChainedRequest> mQueue = new LinkedList<ChainedRequest>();
    private ResponseStatus mStatus;

    protected void addRequest(ChainedRequest request) {
        synchronized (mQueue) {
            mQueue.add(request);
        }
    }

    private ChainedRequest nextRequest() {
        synchronized (mQueue) {
            return mQueue.poll();
        }
    }

    public abstract void onRequestCompleted(ChainedRequest request);

    protected abstract String getLogTag();

    public void execute(final OnCompleteListener listener) {
        // Created on the caller's thread but bound to the main looper, so onComplete runs on the
        // main thread whichever thread called execute.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The queue is polled again after each step, so a request added in
                    // onRequestCompleted runs in the same pass; the loop ends when poll finds the
                    // queue empty.
                    for (ChainedRequest request = nextRequest(); request != null; request = nextRequest()) {
                        request.execute();
                        onRequestCompleted(request);
                    }
                } finally {
                    // Posted from finally, so the listener is told even when a step throws; the
                    // exception still ends the worker thread afterwards.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onComplete(RequestChain.this);
                        }
                    });
                }
            }
        }, "registration").start();
    }

    @Override
    public ResponseStatus getStatus() {
        return mStatus;
    }

    @Override
    public void setStatus(ResponseStatus status) {
        mStatus = status;
    }
}
