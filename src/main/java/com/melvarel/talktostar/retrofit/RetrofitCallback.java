package com.melvarel.talktostar.retrofit;

/**
 * Receives the outcome of a DataManager request.
 */
public interface RetrofitCallback<T> {
    void onSuccess(T t);

    void onError(String message);

    /**
     * A reply that carries data but is not a full success ("301" on login or OTP verification).
     */
    default void onSuccessFailed(T t) {
    }
}
