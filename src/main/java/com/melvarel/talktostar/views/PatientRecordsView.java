/*
 * Every method is abstract, so implementers must handle upload success, upload progress, errors
 * and fetched record lists.
 */
package com.melvarel.talktostar.views;

import com.melvarel.talktostar.models.PatientRecord;

import java.util.ArrayList;

public interface PatientRecordsView {

    void onImageUploadSuccess(String s);

    void showErrorMessage(String s);

    void onUploadProgress(int i);

    void onImagefetchsuccess(ArrayList<PatientRecord> records);

}
