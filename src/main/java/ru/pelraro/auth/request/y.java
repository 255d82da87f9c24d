package ru.pelraro.auth.request;

import android.os.Handler;
import android.os.Looper;

import java.util.LinkedList;

/**
 * A chain of requests. {@link #execute(OnCompleteListener)} runs the queued requests one after
 * another on a background thread and calls {@link #onRequestCompleted(aa)} after each, so a step
 * can queue the next one. When the queue is empty the listener is called on the main thread.
 */
public abstract class y implements Request {

    public interface OnCompleteListener {
        void onComplete(y chain);
    }

    private final LinkedList<aa> mQueue = new LinkedList<aa>();
    private ResponseStatus mStatus;

    protected void addRequest(aa request) {
        synchronized (mQueue) {
            mQueue.add(request);
        }
    }

    private aa nextRequest() {
        synchronized (mQueue) {
            return mQueue.poll();
        }
    }

    public abstract void onRequestCompleted(aa request);

    protected abstract String getLogTag();

    public void execute(final OnCompleteListener listener) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    for (aa request = nextRequest(); request != null; request = nextRequest()) {
                        request.execute();
                        onRequestCompleted(request);
                    }
                } finally {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onComplete(y.this);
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
