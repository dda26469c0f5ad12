package com.melvarel.talktostar.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Holds the full contact list and the group list.
 */
public class ContactResponse implements Parcelable {

    private ArrayList<Contact> allList;

    private ArrayList<Contact> group_array;

    public ContactResponse(){

    }

    public ArrayList<Contact> getAllList() {
        return allList;
    }

    public void setAllList(ArrayList<Contact> allList) {
        this.allList = allList;
    }

    public ArrayList<Contact> getGroup_array() {
        return group_array;
    }

    public void setGroup_array(ArrayList<Contact> group_array) {
        this.group_array = group_array;
    }

    @Override
    public int describeContents() {
        // Returns the object's hash code as the contents flag instead of a fixed value.
        return this.hashCode();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public ContactResponse(Parcel in) {

    }
}
