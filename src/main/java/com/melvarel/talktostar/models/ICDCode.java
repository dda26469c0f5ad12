/*
 * Parsed by Gson and passed between Android components as a Parcel. The icd_codes list nests the
 * same type, so one instance can be a single code or the wrapper around a lookup list.
 * writeToParcel and the Parcel constructor must handle the eight fields in the same order. The two
 * booleans travel as single bytes and the list travels as a typed list of ICDCode. Only the two
 * flags have setters; all the text fields come from JSON or a Parcel.
 */
package com.melvarel.talktostar.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * One ICD problem code. The same type also wraps the problem lookup list. isSelected and status
 * are set on the device while the user picks problems.
 */
public class ICDCode implements Parcelable {

    @SerializedName("id")
    private String id;

    @SerializedName("title")
    private String title;

    @SerializedName("code_icd10cm")
    private String codeICD10CM;

    @SerializedName("sct_concept_id")
    private String sctConceptId;

    @SerializedName("kndg_code")
    private String kndgCode;

    /**
     * A primitive boolean cannot be null, so this is false whenever the JSON lacks is_selected.
     * The same holds for status.
     */
    @SerializedName("is_selected")
    private boolean isSelected;

    @SerializedName("status")
    private boolean status;

    @SerializedName("icd_codes")
    private ArrayList<ICDCode> icdCodeArrayList;

    public ICDCode() {
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getCodeICD10CM() {
        return codeICD10CM;
    }

    public String getSctConceptId() {
        return sctConceptId;
    }

    public String getKndgCode() {
        return kndgCode;
    }

    public boolean getIsSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public boolean getStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public ArrayList<ICDCode> getIcdCodeArrayList() {
        return icdCodeArrayList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.title);
        dest.writeString(this.codeICD10CM);
        dest.writeString(this.sctConceptId);
        dest.writeString(this.kndgCode);
        // Each flag is written as a byte: true becomes 1 and false becomes 0. The constructor
        // turns any nonzero byte back into true.
        dest.writeByte(this.isSelected ? (byte) 1 : (byte) 0);
        dest.writeByte(this.status ? (byte) 1 : (byte) 0);
        // writeTypedList writes the element count and then each entry through its own
        // writeToParcel, so nested codes recurse. A null list is written as a marker that the
        // reader turns back into null.
        dest.writeTypedList(this.icdCodeArrayList);
    }

    protected ICDCode(Parcel in) {
        this.id = in.readString();
        this.title = in.readString();
        this.codeICD10CM = in.readString();
        this.sctConceptId = in.readString();
        this.kndgCode = in.readString();
        this.isSelected = in.readByte() != 0;
        this.status = in.readByte() != 0;
        // Uses ICDCode.CREATOR to rebuild each nested entry. A list that was written as null comes
        // back null, not empty.
        this.icdCodeArrayList = in.createTypedArrayList(ICDCode.CREATOR);
    }

    public static final Parcelable.Creator<ICDCode> CREATOR = new Parcelable.Creator<ICDCode>() {
        @Override
        public ICDCode createFromParcel(Parcel source) {
            return new ICDCode(source);
        }

        @Override
        public ICDCode[] newArray(int size) {
            return new ICDCode[size];
        }
    };
}
