package com.example.myapp.networking;

import android.os.Handler;
import android.os.Looper;

import app.util.Logger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One server request: executeRequest runs on a background thread, and its result or exception
 * reaches the RequestCallback on the main thread. Requests run one after another in the order they
 * were made, as AsyncTask's default executor runs them: a list asked for after a post is read after
 * the post is stored.
 */
public abstract class AsyncRequest<T> {
    private static final String TAG = "AsyncRequest";
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final RequestCallback<T> requestCallback;

    protected AsyncRequest(RequestCallback<T> requestCallback) {
        this.requestCallback = requestCallback;
    }

    protected abstract T executeRequest() throws Exception;

    public void executeAsync() {
        MAIN.post(() -> {
            if (requestCallback != null) {
                requestCallback.onStart();
            }
            EXECUTOR.execute(() -> {
                try {
                    final T result = executeRequest();
                    MAIN.post(() -> {
                        if (requestCallback != null) {
                            requestCallback.onServiceResult(result);
                        }
                    });
                } catch (final Exception e) {
                    Logger.error(TAG, getClass().getSimpleName() + " failed: " + e.getMessage(), e);
                    MAIN.post(() -> {
                        if (requestCallback != null) {
                            requestCallback.onError(e);
                        }
                    });
                }
            });
        });
    }
}
