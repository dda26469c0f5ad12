/*
 * Four history fetch callbacks share the PatientHistory type and default to no-ops; only onError
 * is abstract and must be implemented.
 */
package com.melvarel.talktostar.views;

import com.melvarel.talktostar.models.PatientHistory;

public interface PatientHistoryView {

    default void onFetchHistorySuccess(PatientHistory history) {
    }

    default void onFetchEncouterHistorySuccess(PatientHistory history) {
    }

    default void onFetchReferralSuccess(PatientHistory history) {
    }

    default void onFetchVisitPdfSuccess(PatientHistory history) {
    }

    void onError(String msg);

}
