/*
 * Holds one image entry for a patient (id, file name, file path, date). It can also carry a list
 * of further entries of the same type, so one instance can wrap many images. Instances cross
 * Android component boundaries as a Parcel. writeToParcel emits the five fields in a fixed order
 * and the Parcel constructor reads them back in that same order, so the two must change together.
 */
package com.melvarel.talktostar.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class MarkedImage implements Parcelable {
    private String patient_id;
    private String filename;
    private String file_path;
    private ArrayList<MarkedImage> images;
    private String date;

    public String getDate() {
        return date;
    }


    public void setDate(String date) {
        this.date = date;
    }

    public ArrayList<MarkedImage> getImages() {
        return images;
    }

    public void setImages(ArrayList<MarkedImage> images) {
        this.images = images;
    }

    public String getPatient_id() {
        return patient_id;
    }

    public void setPatient_id(String patient_id) {
        this.patient_id = patient_id;
    }


    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getFile_path() {
        return file_path;
    }

    public void setFile_path(String file_path) {
        this.file_path = file_path;
    }


    public MarkedImage() {

    }


    public static final Creator<MarkedImage> CREATOR = new Creator<MarkedImage>() {
        @Override
        public MarkedImage createFromParcel(Parcel in) {
            return new MarkedImage(in);
        }

        @Override
        public MarkedImage[] newArray(int size) {
            return new MarkedImage[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(patient_id);
        dest.writeString(filename);
        dest.writeString(file_path);
        // A null list is written as a marker that createTypedArrayList turns back into null, so an
        // absent list stays absent after the round trip.
        dest.writeTypedList(images);
        dest.writeString(date);
    }

    protected MarkedImage(Parcel in) {
        patient_id = in.readString();
        filename = in.readString();
        file_path = in.readString();
        images = in.createTypedArrayList(MarkedImage.CREATOR);
        date = in.readString();
    }

}
