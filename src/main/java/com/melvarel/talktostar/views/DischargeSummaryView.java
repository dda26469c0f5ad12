/*
 * Both methods are abstract, so every implementer must handle the error string and the summary
 * result.
 */
package com.melvarel.talktostar.views;

import com.melvarel.talktostar.models.DischargeSummary;

public interface DischargeSummaryView {

    void showErrorMessage(String s);

    void setDischargeSummaryList(DischargeSummary dischargeSummary);

}
