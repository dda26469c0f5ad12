/*
 * Gson model for clinical form data: a category name with its forms, a nested list of the same
 * type under FormArray, and lists of favourite categories, forms and favourite entries. It is both
 * Serializable and Parcelable. Parceling covers only the category name, the ClinicalForm list and
 * the nested list, written and read in that order. favCategoryArray, favFormArray and
 * favaouritedFormArray are not written, so they are null on an instance rebuilt from a Parcel.
 */
package com.melvarel.talktostar.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/*
 * This is Clinical form response model class. It contains all required data for Clinical form.
 * */

public class ClinicalFormResponse implements Serializable,Parcelable {
    @SerializedName("category")
    private String categoryName; //Category name

    @SerializedName("category_forms")
    private ArrayList<ClinicalForm> clinicalForms; //List of forms under a category.

    /**
     * Nests the same type, so each entry can carry its own category name and forms.
     */
    @SerializedName("FormArray")
    ArrayList<ClinicalFormResponse> clinicalFormResponseArrayList;

    /**
     * These favourite lists are filled from category_data, form_data and favorite_data; only Gson
     * and the setters fill them.
     */
    @SerializedName("category_data")
    ArrayList<SpinnerPreset> favCategoryArray;

    @SerializedName("form_data")
   ArrayList<SpinnerPreset> favFormArray;
   @SerializedName("favorite_data")
   ArrayList<FavouriteForm> favaouritedFormArray;

   /**
    * Empty constructor for Gson and for callers that fill the fields afterwards.
    */
   public ClinicalFormResponse()
   {

   }

    public ArrayList<ClinicalForm> getClinicalForms() {
        return clinicalForms;
    }

    public void setClinicalForms(ArrayList<ClinicalForm> clinicalForms) {
        this.clinicalForms = clinicalForms;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public ArrayList<ClinicalFormResponse> getClinicalFormResponseArrayList() {
        return clinicalFormResponseArrayList;
    }

    public void setClinicalFormResponseArrayList(ArrayList<ClinicalFormResponse> clinicalFormResponseArrayList) {
        this.clinicalFormResponseArrayList = clinicalFormResponseArrayList;
    }

    public ArrayList<SpinnerPreset> getFavCategoryArray() {
        return favCategoryArray;
    }

    public void setFavCategoryArray(ArrayList<SpinnerPreset> favCategoryArray) {
        this.favCategoryArray = favCategoryArray;
    }

    public ArrayList<SpinnerPreset> getFavFormArray() {
        return favFormArray;
    }

    public void setFavFormArray(ArrayList<SpinnerPreset> favFormArray) {
        this.favFormArray = favFormArray;
    }

    public ArrayList<FavouriteForm> getFavaouritedFormArray() {
        return favaouritedFormArray;
    }

    public void setFavaouritedFormArray(ArrayList<FavouriteForm> favaouritedFormArray) {
        this.favaouritedFormArray = favaouritedFormArray;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.categoryName);
        dest.writeTypedList(this.clinicalForms);
        // writeList records each entry's class, so readList can rebuild the nested
        // ClinicalFormResponse objects.
        dest.writeList(this.clinicalFormResponseArrayList);
    }

    protected ClinicalFormResponse(Parcel in) {
        this.categoryName = in.readString();
        // A null clinicalForms list comes back as null.
        this.clinicalForms = in.createTypedArrayList(ClinicalForm.CREATOR);
        // readList adds into an existing list, so one is created first; a null list on the write
        // side comes back empty here.
        this.clinicalFormResponseArrayList = new ArrayList<ClinicalFormResponse>();
        in.readList(this.clinicalFormResponseArrayList, ClinicalFormResponse.class.getClassLoader());
    }

    public static final Creator<ClinicalFormResponse> CREATOR = new Creator<ClinicalFormResponse>() {
        @Override
        public ClinicalFormResponse createFromParcel(Parcel source) {
            return new ClinicalFormResponse(source);
        }

        @Override
        public ClinicalFormResponse[] newArray(int size) {
            return new ClinicalFormResponse[size];
        }
    };
}
