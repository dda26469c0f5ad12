/*
 * Forgot-password and change-password outcomes plus errors, all empty defaults.
 */
package com.melvarel.talktostar.views;

public interface PasswordView {

    default void onSuccessForgot(String msg) {
    }

    default void onError(String msg) {

    }

    default void onSuccessChange(String msg) {

    }
}
