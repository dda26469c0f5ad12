/*
 * Holds one vital's display data and its split readings (SpO2, systolic, diastolic, pulse rate),
 * built either from JSON by Gson or by the four-argument constructor, and carries it between
 * screens as a Parcelable. setPressure is the only method here that fills the split pressure
 * fields, and it does so from one typed string. writeToParcel and the Parcel constructor mirror
 * each other field by field.
 */
package com.melvarel.talktostar.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A device vital reading on the kiosk vitals grid, passed on to the patient list as a Parcelable.
 * The title is the localized vital name the screens compare against.
 */
public class Vital implements Parcelable {

    private String title;

    private String value;

    private String unit;

    /**
     * An int, so a JSON reply without img_src leaves it at 0.
     */
    @SerializedName("img_src")
    private int imgSrc;

    @SerializedName("img_file_path")
    private String imgFilePath;

    @SerializedName("spo2_value")
    private String spo2Value;

    @SerializedName("systolic_value")
    private String systolicValue;

    @SerializedName("diastolic_value")
    private String diastolicValue;

    @SerializedName("pulse_rate_value")
    private String pulseRateValue;

    @SerializedName("reading_time")
    private String readingTime;

    /**
     * Screen state with no JSON key of its own, like selected below.
     */
    private boolean playing;

    private boolean selected;

    public Vital() {
    }

    /**
     * A device row with no reading yet: "0", which the vitals upload leaves out.
     */
    public Vital(String title, String value, String unit, int imgSrc) {
        this.title = title;
        this.value = value;
        this.unit = unit;
        this.imgSrc = imgSrc;
        // The chained assignment gives all four split readings the same "0", so their getters do
        // not return null for a row made this way; readingTime and imgFilePath stay null.
        this.spo2Value = this.systolicValue = this.diastolicValue = this.pulseRateValue = "0";
    }

    public String getTitle() {
        return title;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getUnit() {
        return unit;
    }

    public int getImgSrc() {
        return imgSrc;
    }

    public String getImgFilePath() {
        return imgFilePath;
    }

    public void setImgFilePath(String imgFilePath) {
        this.imgFilePath = imgFilePath;
    }

    public String getSPO2Value() {
        return spo2Value;
    }

    public String getSystolicValue() {
        return systolicValue;
    }

    public String getDiastolicValue() {
        return diastolicValue;
    }

    /**
     * A pressure read as "systolic/diastolic", e.g. "120/80", shown as it was typed.
     */
    public void setPressure(String pressure) {
        // split takes a regex, and "/" has no special meaning there. "120/80" gives ["120", "80"];
        // "120" gives one element, so diastolic falls back to "0"; "" gives [""], so systolic
        // becomes "". A null pressure throws NullPointerException before any field changes.
        String[] values = pressure.split("/");
        // value keeps the text exactly as given, spaces included, while the two split parts are
        // trimmed.
        this.value = pressure;
        this.systolicValue = values[0].trim();
        this.diastolicValue = values.length > 1 ? values[1].trim() : "0";
    }

    public String getPulseRateValue() {
        return pulseRateValue;
    }

    public String getReadingTime() {
        return readingTime;
    }

    public boolean isPlaying() {
        return playing;
    }

    public boolean isSelected() {
        return selected;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.value);
        dest.writeString(this.unit);
        // imgSrc sits between the strings as an int, so the reader must call readInt at this same
        // position or every later field shifts.
        dest.writeInt(this.imgSrc);
        dest.writeString(this.imgFilePath);
        dest.writeString(this.spo2Value);
        dest.writeString(this.systolicValue);
        dest.writeString(this.diastolicValue);
        dest.writeString(this.pulseRateValue);
        dest.writeString(this.readingTime);
        // The two flags go last as single bytes, playing before selected; the constructor reads
        // them in that order and treats any nonzero byte as true.
        dest.writeByte(this.playing ? (byte) 1 : (byte) 0);
        dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
    }

    protected Vital(Parcel in) {
        this.title = in.readString();
        this.value = in.readString();
        this.unit = in.readString();
        this.imgSrc = in.readInt();
        this.imgFilePath = in.readString();
        this.spo2Value = in.readString();
        this.systolicValue = in.readString();
        this.diastolicValue = in.readString();
        this.pulseRateValue = in.readString();
        this.readingTime = in.readString();
        this.playing = in.readByte() != 0;
        this.selected = in.readByte() != 0;
    }

    public static final Parcelable.Creator<Vital> CREATOR = new Parcelable.Creator<Vital>() {
        @Override
        public Vital createFromParcel(Parcel source) {
            return new Vital(source);
        }

        @Override
        public Vital[] newArray(int size) {
            return new Vital[size];
        }
    };
}
