/*
 * Gson model of a patient's demographic and contact details. It has only getters, so it stays
 * read-only once parsed. Many field names differ from their keys: first_name fills patientName,
 * dobmonth fills ageMonths, and the numbered phone_no1 to phone_no4 and address1 to address3 keys
 * each go to a specific contact's phone or address. Location arrives as both ids and names. All
 * values are strings, and any field whose key is absent is null.
 */
package com.melvarel.talktostar.models;

import com.google.gson.annotations.SerializedName;

/**
 * Stored patient details for the intake form. JSON keys follow the patient_details keys the
 * form saves with.
 */
public class IntakePatientInformation {

    @SerializedName("mrn")
    private String mrn;

    /**
     * first_name maps to patientName, so getPatientName returns only the first name. Middle and
     * last names come from their own keys.
     */
    @SerializedName("first_name")
    private String patientName;

    @SerializedName("middle_name")
    private String middleName;

    @SerializedName("last_name")
    private String lastName;

    @SerializedName("age")
    private String age;

    /**
     * dobmonth fills ageMonths. It is kept separate from age and dob and is not worked out from
     * either here.
     */
    @SerializedName("dobmonth")
    private String ageMonths;

    @SerializedName("dob")
    private String dob;

    @SerializedName("gender")
    private String gender;

    /**
     * The field and its getter keep the snake-case name drivers_license_no.
     */
    @SerializedName("drivers_license_no")
    private String drivers_license_no;

    @SerializedName("ssn")
    private String ssn;

    @SerializedName("address")
    private String address;

    @SerializedName("zip")
    private String zip;

    @SerializedName("home_phone")
    private String homePhone;

    @SerializedName("cell_phone")
    private String cellPhone;

    @SerializedName("email")
    private String email;

    /**
     * emergency_contactno fills emergencyContact, while that contact's phone comes from phone_no1.
     * The key names alone do not show which value belongs to whom.
     */
    @SerializedName("emergency_contactno")
    private String emergencyContact;

    /**
     * The numbered phone keys map to contacts as follows: phone_no1 is the emergency contact,
     * phone_no2 the referring physician, phone_no3 the primary care physician and phone_no4 the
     * preferred pharmacy.
     */
    @SerializedName("phone_no1")
    private String emergencyPhoneNumber;

    @SerializedName("emergency_contact_relationship")
    private String emergencyContactRelationship;

    @SerializedName("ref_physician")
    private String referringPhysician;

    @SerializedName("phone_no2")
    private String referringPhysicianPhone;

    /**
     * address1 to address3 belong to the referring physician, the primary care physician and the
     * preferred pharmacy, in that order. The patient's own address uses the plain address key.
     */
    @SerializedName("address1")
    private String referringPhysicianAddress;

    /**
     * Only the referring physician has a fax key; the other contacts have a phone and an address
     * only.
     */
    @SerializedName("fax")
    private String referringPhysicianFax;

    @SerializedName("primary_physician")
    private String primaryCarePhysician;

    @SerializedName("phone_no3")
    private String primaryCarePhysicianPhone;

    @SerializedName("address2")
    private String primaryCarePhysicianAddress;

    @SerializedName("pref_pharmacy")
    private String preferredPharmacy;

    @SerializedName("phone_no4")
    private String preferredPharmacyPhone;

    @SerializedName("address3")
    private String preferredPharmacyAddress;

    /**
     * country, state and patient_city hold ids, while country_name, state_name and city_name hold
     * display names. Each pair is filled independently, so one value can be set while the other is
     * null.
     */
    @SerializedName("country")
    private String countryId;

    @SerializedName("country_name")
    private String countryName;

    @SerializedName("state")
    private String stateId;

    @SerializedName("state_name")
    private String stateName;

    /**
     * The city id comes from the key patient_city, not city, unlike country and state, which use
     * their plain keys.
     */
    @SerializedName("patient_city")
    private String cityId;

    @SerializedName("city_name")
    private String cityName;

    public String getMrn() {
        return mrn;
    }

    public String getPatientName() {
        return patientName;
    }

    public String getMiddleName() {
        return middleName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getAge() {
        return age;
    }

    public String getAgeMonths() {
        return ageMonths;
    }

    public String getDob() {
        return dob;
    }

    public String getGender() {
        return gender;
    }

    public String getDrivers_license_no() {
        return drivers_license_no;
    }

    public String getSsn() {
        return ssn;
    }

    public String getAddress() {
        return address;
    }

    public String getZip() {
        return zip;
    }

    public String getHomePhone() {
        return homePhone;
    }

    public String getCellPhone() {
        return cellPhone;
    }

    public String getEmail() {
        return email;
    }

    public String getEmergencyContact() {
        return emergencyContact;
    }

    public String getEmergencyPhoneNumber() {
        return emergencyPhoneNumber;
    }

    public String getEmergencyContactRelationship() {
        return emergencyContactRelationship;
    }

    public String getReferringPhysician() {
        return referringPhysician;
    }

    public String getReferringPhysicianPhone() {
        return referringPhysicianPhone;
    }

    public String getReferringPhysicianAddress() {
        return referringPhysicianAddress;
    }

    public String getReferringPhysicianFax() {
        return referringPhysicianFax;
    }

    public String getPrimaryCarePhysician() {
        return primaryCarePhysician;
    }

    public String getPrimaryCarePhysicianPhone() {
        return primaryCarePhysicianPhone;
    }

    public String getPrimaryCarePhysicianAddress() {
        return primaryCarePhysicianAddress;
    }

    public String getPreferredPharmacy() {
        return preferredPharmacy;
    }

    public String getPreferredPharmacyPhone() {
        return preferredPharmacyPhone;
    }

    public String getPreferredPharmacyAddress() {
        return preferredPharmacyAddress;
    }

    public String getCountryId() {
        return countryId;
    }

    public String getCountryName() {
        return countryName;
    }

    public String getStateId() {
        return stateId;
    }

    public String getStateName() {
        return stateName;
    }

    public String getCityId() {
        return cityId;
    }

    public String getCityName() {
        return cityName;
    }
}
