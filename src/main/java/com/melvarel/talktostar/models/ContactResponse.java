/*
 * Holds two Contact lists, allList and group_array, which are read and written through accessors.
 * It implements Parcelable, but writeToParcel writes nothing and the Parcel constructor reads
 * nothing. An instance passed through a Parcel therefore arrives with both lists null.
 */
package com.melvarel.talktostar.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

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
        // No special contents such as file descriptors are held.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    /**
     * Unparceling goes through the public constructor below, which ignores the parcel's contents.
     */
    public static final Parcelable.Creator<ContactResponse> CREATOR = new Parcelable.Creator<ContactResponse>() {
        @Override
        public ContactResponse createFromParcel(Parcel in) {
            return new ContactResponse(in);
        }

        @Override
        public ContactResponse[] newArray(int size) {
            return new ContactResponse[size];
        }
    };

    public ContactResponse(Parcel in) {

    }
}
