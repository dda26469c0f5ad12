/*
 * Both methods are abstract, so implementers must handle errors and OtherRecord results.
 */
package com.melvarel.talktostar.views;

import com.melvarel.talktostar.models.OtherRecord;

public interface OtherRecordsView {

    void showErrorMessage(String s);

    void setOtherDocuments(OtherRecord records);

}
