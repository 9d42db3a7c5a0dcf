package com.example.myapp.networking;

/**
 * Receives the outcome of an AsyncRequest on the main thread: onStart before the request runs,
 * then either onServiceResult with its result or onError with the exception it threw.
 */
public abstract class RequestCallback<T> {

    protected void onStart() {
    }

    protected void onServiceResult(T result) {
    }

    protected void onError(Exception exception) {
    }
}
