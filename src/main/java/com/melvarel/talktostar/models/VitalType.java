/*
 * Holds one unit's name, its convert_unit key and the default flag, with the stored reading nested
 * as a VitalData. getRelatedVitals replies with one of these, and the whole object, reading
 * included, can travel between screens as a Parcelable.
 */
package com.melvarel.talktostar.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One unit a vital can be shown in, with the stored reading in that unit. default_value is "1"
 * for the unit the reading was saved in.
 */
public class VitalType implements Parcelable {

    @SerializedName("vital_type_name")
    private String vitalTypeName;

    @SerializedName("convert_unit")
    private String convertUnit;

    @SerializedName("default_value")
    private String defaultValue;

    /**
     * Has no SerializedName, so Gson matches the JSON key "vital" by the field name.
     */
    private VitalData vital;

    public VitalType() {
    }

    public String getVitalTypeName() {
        return vitalTypeName;
    }

    public String getConvertUnit() {
        return convertUnit;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public VitalData getVital() {
        return vital;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.vitalTypeName);
        dest.writeString(this.convertUnit);
        dest.writeString(this.defaultValue);
        // writeParcelable writes VitalData's class name before its fields, or a null marker when
        // vital is null, which readParcelable below turns back into null.
        dest.writeParcelable(this.vital, flags);
    }

    protected VitalType(Parcel in) {
        this.vitalTypeName = in.readString();
        this.convertUnit = in.readString();
        this.defaultValue = in.readString();
        // Passing VitalData's class loader lets the named class be found; a null loader would fall
        // back to the framework loader, which cannot load app classes.
        this.vital = in.readParcelable(VitalData.class.getClassLoader());
    }

    public static final Parcelable.Creator<VitalType> CREATOR = new Parcelable.Creator<VitalType>() {
        @Override
        public VitalType createFromParcel(Parcel source) {
            return new VitalType(source);
        }

        @Override
        public VitalType[] newArray(int size) {
            return new VitalType[size];
        }
    };
}
