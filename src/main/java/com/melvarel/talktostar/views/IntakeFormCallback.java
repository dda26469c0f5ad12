/*
 * Three abstract button-tap hooks; an implementer must define all three.
 */
package com.melvarel.talktostar.views;

public interface IntakeFormCallback {
    void onSaveAndContinueButtonTapped();

    void onSaveCloseButtonTapped();

    void onSaveNextButtonTapped();

}
