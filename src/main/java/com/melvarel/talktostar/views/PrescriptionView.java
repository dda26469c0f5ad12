package com.melvarel.talktostar.views;

import com.melvarel.talktostar.models.Prescription;

/**
 * Both methods are abstract, so every implementer must handle both the error and the result.
 */
public interface PrescriptionView {
    void showErrorMessage(String s);

    void setPrescriptionList(Prescription prescription);
}
