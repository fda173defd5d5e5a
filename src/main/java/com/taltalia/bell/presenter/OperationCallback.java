package com.taltalia.bell.presenter;

/**
 * Progress of one operation: onStart first, then its outcome.
 */
public interface OperationCallback {
    void onStart();

    void onSuccess(Object o);

    void onFailure(Object o);

    void onResult(Object o);

    void onCancelRequest(Object o);

    void onNext(Object o);

    void onError();

    void onComplete();
}
