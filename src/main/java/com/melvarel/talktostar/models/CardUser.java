/*
 * Gson-mapped holder of identity-card details that is also Parcelable. Its ten string fields go
 * through writeToParcel and the Parcel constructor in the same order, and CREATOR rebuilds
 * instances from that constructor.
 */
package com.melvarel.talktostar.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Person read from an ID card; keys follow the ones CardReaderRegisterActivity sends.
 */
public class CardUser implements Parcelable {

    @SerializedName("identification_number")
    private String identificationNumber;

    /**
     * The salutation key is stored here and returned by getTitle.
     */
    @SerializedName("salutation")
    private String title;

    @SerializedName("first_name")
    private String firstName;

    @SerializedName("middle_name")
    private String middleName;

    @SerializedName("last_name")
    private String lastName;

    @SerializedName("thai_name")
    private String thaiName;

    /**
     * dob and address have no annotation, so their JSON keys are the field names.
     */
    private String dob;
    private String address;

    @SerializedName("issue_date")
    private String issueDate;

    /**
     * The key expiry_date maps to the field expiyDate; the annotation keeps the key fixed if the
     * field is renamed.
     */
    @SerializedName("expiry_date")
    private String expiyDate;

    /**
     * No-argument constructor used when Gson creates the object.
     */
    public CardUser() {
    }

    public String getIdentificationNumber() {
        return identificationNumber;
    }

    public String getTitle() {
        return title;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getMiddleName() {
        return middleName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getThaiName() {
        return thaiName;
    }

    public String getDob() {
        return dob;
    }

    public String getAddress() {
        return address;
    }

    public String getIssueDate() {
        return issueDate;
    }

    public String getExpiyDate() {
        return expiyDate;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must mirror the constructor's read order. A null string is written and read back as
        // null, so absent fields survive parcelling.
        dest.writeString(this.identificationNumber);
        dest.writeString(this.title);
        dest.writeString(this.firstName);
        dest.writeString(this.middleName);
        dest.writeString(this.lastName);
        dest.writeString(this.thaiName);
        dest.writeString(this.dob);
        dest.writeString(this.address);
        dest.writeString(this.issueDate);
        dest.writeString(this.expiyDate);
    }

    protected CardUser(Parcel in) {
        this.identificationNumber = in.readString();
        this.title = in.readString();
        this.firstName = in.readString();
        this.middleName = in.readString();
        this.lastName = in.readString();
        this.thaiName = in.readString();
        this.dob = in.readString();
        this.address = in.readString();
        this.issueDate = in.readString();
        this.expiyDate = in.readString();
    }

    /**
     * Parcel looks up this static field by name to rebuild CardUser values, and newArray serves
     * array reads.
     */
    public static final Parcelable.Creator<CardUser> CREATOR = new Parcelable.Creator<CardUser>() {
        @Override
        public CardUser createFromParcel(Parcel source) {
            return new CardUser(source);
        }

        @Override
        public CardUser[] newArray(int size) {
            return new CardUser[size];
        }
    };
}
