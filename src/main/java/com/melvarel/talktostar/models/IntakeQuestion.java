/*
 * Holds one intake question as Gson maps it from JSON: the question text, its heading, its type
 * and its answer options, each under the snake_case key named in its annotation.
 */
package com.melvarel.talktostar.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * One intake question as shown by QuestionView.
 */
public class IntakeQuestion {

    @SerializedName("question")
    private String question;

    @SerializedName("question_head")
    private String questionHead;

    @SerializedName("question_type")
    private String questionType;

    @SerializedName("options")
    private ArrayList<IntakeOption> optionArrayList;

    public String getQuestion() {
        return question;
    }

    public String getQuestionHead() {
        return questionHead;
    }

    public String getQuestionType() {
        return questionType;
    }

    /**
     * This is the class's only setter, so the question type can be replaced on the device; every
     * other field keeps the value Gson wrote.
     */
    public void setQuestionType(String questionType) {
        this.questionType = questionType;
    }

    public ArrayList<IntakeOption> getOptionArrayList() {
        return optionArrayList;
    }
}
