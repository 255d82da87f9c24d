package ru.pelraro.auth.request;

import android.os.Handler;
import android.os.Looper;

import java.util.LinkedList;

/** Runs the queued requests in order off the main thread; a step may queue the next one. */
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
