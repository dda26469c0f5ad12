/*
 * Holds server and connection settings as a Parcelable that Gson fills from JSON, each annotated
 * field taking the key named in its SerializedName. writeToParcel and the Parcel constructor move
 * the same eleven values in the same order, and the reading side relies on that shared order alone
 * to match values to fields. Besides the annotated settings, appData and isUpdated are also
 * carried through parcels.
 */
package com.melvarel.talktostar.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class AppData implements Parcelable {

    /**
     * Has no SerializedName, unlike the connection settings below, but it is still written to and
     * read from parcels.
     */
    private String appData;

    public String getApiGroupCallURL() {
        return apiGroupCallURL;
    }

    public void setApiGroupCallURL(String apiGroupCallURL) {
        this.apiGroupCallURL = apiGroupCallURL;
    }

    @SerializedName("server_url")
    private String baseUrl;

    @SerializedName("api")
    private String baseUrlNode;

    @SerializedName("base")
    private String socketUrl;

    @SerializedName("turn")
    private String turnUrl;

    @SerializedName("turnU")
    private String turnUsereName;

    @SerializedName("turnP")
    private String turnPassword;

    @SerializedName("project_type")
    private String projectType;

    @SerializedName("cert_file_path")
    private String certificatePath;

    /**
     * Package-private, unlike the other settings, so classes in this package can reach it without
     * the accessors.
     */
    @SerializedName("apiGroupCallURL")
    String apiGroupCallURL;

    public String getProjectType() {
        return projectType;
    }

    public void setProjectType(String projectType) {
        this.projectType = projectType;
    }

    public String getBaseUrlNode() {return baseUrlNode; }

    public void setBaseUrlNode(String baseUrlNode) {this.baseUrlNode = baseUrlNode; }

    public String getSocketUrl() {
        return socketUrl;
    }

    public void setSocketUrl(String socketUrl) {
        this.socketUrl = socketUrl;
    }

    public String getTurnUrl() {
        return turnUrl;
    }

    public void setTurnUrl(String turnUrl) {
        this.turnUrl = turnUrl;
    }

    public String getTurnUsereName() {
        return turnUsereName;
    }

    public void setTurnUsereName(String turnUsereName) {
        this.turnUsereName = turnUsereName;
    }

    public String getTurnPassword() {
        return turnPassword;
    }

    public void setTurnPassword(String turnPassword) {
        this.turnPassword = turnPassword;
    }

    public String getCertificatePath() {
        return certificatePath;
    }

    public void setCertificatePath(String certificatePath) {
        this.certificatePath = certificatePath;
    }

    /**
     * Static accessor that returns the same CREATOR field.
     */
    public static Creator<AppData> getCREATOR() {
        return CREATOR;
    }

    public String getAppData() {
        return appData;
    }

    public void setAppData(String appData) {
        this.appData = appData;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /**
     * Written to the parcel as a single byte.
     */
    private boolean isUpdated;

    public boolean isUpdated() {
        return isUpdated;
    }

    public void setUpdated(boolean updated) {
        isUpdated = updated;
    }

    /**
     * Lets callers and Gson create an empty instance to be filled through the setters or the
     * fields.
     */
    public AppData() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any field added here must be read at the same position in AppData(Parcel); a shifted
        // order would put values into the wrong fields.
        dest.writeString(this.appData);
        dest.writeString(this.baseUrl);
        dest.writeString(this.baseUrlNode);
        // Stored as 1 for true and 0 for false.
        dest.writeByte(this.isUpdated ? (byte) 1 : (byte) 0);
        dest.writeString(this.socketUrl);
        dest.writeString(this.turnUrl);
        dest.writeString(this.turnUsereName);
        dest.writeString(this.turnPassword);
        dest.writeString(this.certificatePath);
        dest.writeString(this.projectType);
        dest.writeString(this.apiGroupCallURL);
    }

    protected AppData(Parcel in) {
        this.appData = in.readString();
        this.baseUrl = in.readString();
        this.baseUrlNode = in.readString();
        // Any nonzero byte reads back as true.
        this.isUpdated = in.readByte() != 0;
        this.socketUrl = in.readString();
        this.turnUrl = in.readString();
        this.turnUsereName = in.readString();
        this.turnPassword = in.readString();
        this.certificatePath = in.readString();
        this.projectType = in.readString();
        this.apiGroupCallURL = in.readString();
    }

    /**
     * Parcelable requires this static CREATOR; it rebuilds instances through the protected Parcel
     * constructor.
     */
    public static final Parcelable.Creator<AppData> CREATOR = new Parcelable.Creator<AppData>() {
        @Override
        public AppData createFromParcel(Parcel source) {
            return new AppData(source);
        }

        @Override
        public AppData[] newArray(int size) {
            return new AppData[size];
        }
    };
}
