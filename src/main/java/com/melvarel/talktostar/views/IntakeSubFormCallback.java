/*
 * Has a single abstract method, so a lambda can implement this callback.
 */
package com.melvarel.talktostar.views;

public interface IntakeSubFormCallback {
    void onSaved();

}
