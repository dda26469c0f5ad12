/*
 * Collects every section the intake screens fetch into one Gson-mapped type: patient details,
 * relationships and places, question sets, problem lists, family and social history, medications
 * and allergies. Each field is read from its own snake_case key, so a reply that carries only one
 * section leaves every other field null. Callers read the section they requested and must check it
 * for null. The class has no setters and does no conversion.
 */
package com.melvarel.talktostar.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Response of every intake fetch; each endpoint fills only the fields of its own section.
 */
public class PatientIntakeResponse {

    @SerializedName("intake_patient_information")
    private IntakePatientInformation intakePatientInformation;

    @SerializedName("relationships")
    private ArrayList<RelationShip> relationShips;

    /**
     * Country, state and city come as separate flat lists under their own keys; nothing here links
     * a state to its country or a city to its state.
     */
    @SerializedName("country_list")
    private ArrayList<Country> countryList;

    @SerializedName("state_list")
    private ArrayList<State> stateList;

    @SerializedName("city_list")
    private ArrayList<City> cityList;

    /**
     * A single question object, unlike the ethnicity, employment, auto and workers compensation
     * sets below, which are lists of IntakeQuestion.
     */
    @SerializedName("race_question")
    private IntakeQuestion raceQuestion;

    @SerializedName("ethnicity_details_question")
    private ArrayList<IntakeQuestion> ethnicityDetailsQuestion;

    @SerializedName("employment_details_question")
    private ArrayList<IntakeQuestion> employmentDetailsQuestion;

    @SerializedName("auto_details_question")
    private ArrayList<IntakeQuestion> autoDetailsQuestion;

    @SerializedName("workers_compensation_question")
    private ArrayList<IntakeQuestion> workersCompensationQuestion;

    @SerializedName("current_problem_list")
    private ArrayList<ICDCode> currentProblemList;

    /**
     * Plain strings rather than ICDCode objects, so these entries carry no code.
     */
    @SerializedName("other_problem_list")
    private ArrayList<String> otherProblemList;

    /**
     * Has the same ICDCode element type as currentProblemList but its own key, so search results
     * never overwrite the current list during parsing.
     */
    @SerializedName("current_problem_search_list")
    private ArrayList<ICDCode> currentProblemSearchList;

    /**
     * Like raceQuestion, this is a single IntakeQuestion rather than a list.
     */
    @SerializedName("past_surgical_history")
    private IntakeQuestion pastSurgicalHistory;

    @SerializedName("other_values")
    private ArrayList<OtherValue> otherValues;

    @SerializedName("family_members")
    private ArrayList<FamilyMember> familyMembers;

    @SerializedName("family_details")
    private ArrayList<IntakeQuestion> familyDetails;

    @SerializedName("social_history")
    private ArrayList<IntakeQuestion> socialHistory;

    @SerializedName("intake_medications")
    private ArrayList<IntakeMedication> intakeMedications;

    /**
     * Current and past medications share the IntakeMedication type and are told apart only by the
     * key they come from.
     */
    @SerializedName("intake_past_medications")
    private ArrayList<IntakeMedication> intakePastMedications;

    @SerializedName("intake_allergies")
    private ArrayList<IntakeAllergy> intakeAllergyArrayList;

    @SerializedName("review_details")
    private ArrayList<IntakeQuestion> reviewDetails;

    public IntakePatientInformation getIntakePatientInformation() {
        return intakePatientInformation;
    }

    public ArrayList<RelationShip> getRelationShips() {
        return relationShips;
    }

    public ArrayList<Country> getCountryList() {
        return countryList;
    }

    public ArrayList<State> getStateList() {
        return stateList;
    }

    public ArrayList<City> getCityList() {
        return cityList;
    }

    public IntakeQuestion getRaceQuestion() {
        return raceQuestion;
    }

    public ArrayList<IntakeQuestion> getEthnicityDetailsQuestion() {
        return ethnicityDetailsQuestion;
    }

    public ArrayList<IntakeQuestion> getEmploymentDetailsQuestion() {
        return employmentDetailsQuestion;
    }

    public ArrayList<IntakeQuestion> getAutoDetailsQuestion() {
        return autoDetailsQuestion;
    }

    public ArrayList<IntakeQuestion> getWorkersCompensationQuestion() {
        return workersCompensationQuestion;
    }

    public ArrayList<ICDCode> getCurrentProblemList() {
        return currentProblemList;
    }

    public ArrayList<String> getOtherProblemList() {
        return otherProblemList;
    }

    public ArrayList<ICDCode> getCurrentProblemSearchList() {
        return currentProblemSearchList;
    }

    public IntakeQuestion getPastSurgicalHistory() {
        return pastSurgicalHistory;
    }

    public ArrayList<OtherValue> getOtherValues() {
        return otherValues;
    }

    public ArrayList<FamilyMember> getFamilyMembers() {
        return familyMembers;
    }

    public ArrayList<IntakeQuestion> getFamilyDetails() {
        return familyDetails;
    }

    public ArrayList<IntakeQuestion> getSocialHistory() {
        return socialHistory;
    }

    public ArrayList<IntakeMedication> getIntakeMedications() {
        return intakeMedications;
    }

    public ArrayList<IntakeMedication> getIntakePastMedications() {
        return intakePastMedications;
    }

    public ArrayList<IntakeAllergy> getIntakeAllergyArrayList() {
        return intakeAllergyArrayList;
    }

    public ArrayList<IntakeQuestion> getReviewDetails() {
        return reviewDetails;
    }
}
