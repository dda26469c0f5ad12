/*
 * Holds an id and name, an optional nested list of the same type and a checked flag, and carries
 * them between screens as a Parcelable. Gson fills it from JSON, while writeToParcel and the
 * Parcel constructor must handle the fields in exactly the same order.
 */
package com.melvarel.talktostar.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * An id and name pair for spinners and pick lists, base of City, Country, State, RelationShip and
 * OtherValue.
 */
public class SpinnerPreset implements Parcelable {

    private String id;

    private String name;

    /**
     * Nested presets of this same type; Gson leaves it null when the JSON has no preset_array_list
     * key.
     */
    @SerializedName("preset_array_list")
    private ArrayList<SpinnerPreset> presetArrayList;

    /**
     * Checked state in a multi-select list; it has no JSON key of its own.
     */
    private boolean selected;

    public SpinnerPreset() {
    }

    public SpinnerPreset(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<SpinnerPreset> getPresetArrayList() {
        return presetArrayList;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Plain ArrayAdapters show each row's toString(), so it returns the name.
     */
    @Override
    public String toString() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        // writeTypedList writes a null list as a length of -1, which createTypedArrayList reads
        // back as null, so a missing list stays missing instead of becoming empty.
        dest.writeTypedList(this.presetArrayList);
        // Stored as one byte, 1 or 0; the constructor treats any nonzero byte as true.
        dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
    }

    protected SpinnerPreset(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        // Elements are always rebuilt through SpinnerPreset's own CREATOR, so a State or
        // RelationShip in the list comes back as a plain SpinnerPreset.
        this.presetArrayList = in.createTypedArrayList(SpinnerPreset.CREATOR);
        this.selected = in.readByte() != 0;
    }

    public static final Parcelable.Creator<SpinnerPreset> CREATOR = new Parcelable.Creator<SpinnerPreset>() {
        @Override
        public SpinnerPreset createFromParcel(Parcel source) {
            return new SpinnerPreset(source);
        }

        @Override
        public SpinnerPreset[] newArray(int size) {
            return new SpinnerPreset[size];
        }
    };
}
