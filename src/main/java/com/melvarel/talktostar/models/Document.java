package com.melvarel.talktostar.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Document lookups: the document types, or a patient's documents of this same type.
 */
public class Document {

    @SerializedName("document_types")
    private ArrayList<SpinnerPreset> documentTypes;

    @SerializedName("patient_documents")
    private ArrayList<Document> patientDocuments;

    public ArrayList<SpinnerPreset> getDocumentTypes() {
        return documentTypes;
    }

    public ArrayList<Document> getPatientDocuments() {
        return patientDocuments;
    }
}
