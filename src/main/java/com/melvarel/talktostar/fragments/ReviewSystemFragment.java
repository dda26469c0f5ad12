/*
 * Shows the review-of-systems questions for the current patient and saves the answers.
 * onViewCreated wires the three save buttons and fetches the questions through an
 * InTakeFormPresenter. onFetchIntakeForm adds one QuestionView per question to reviewSystemLayout,
 * and getValues later reads their answers back out. Each save button stores its choice in
 * buttonAction before saving, and showSuccess uses it to tell the host where to go next.
 */
package com.melvarel.talktostar.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.melvarel.talktostar.R;
import com.melvarel.talktostar.Sessions.Session;
import com.melvarel.talktostar.Widgets.QuestionView;
import com.melvarel.talktostar.activities.BaseActivity;
import com.melvarel.talktostar.models.IntakeQuestion;
import com.melvarel.talktostar.models.PatientIntakeResponse;
import com.melvarel.talktostar.models.ReviewSystem;
import com.melvarel.talktostar.presenters.InTakeFormPresenter;
import com.melvarel.talktostar.views.InTakeFormView;
import com.melvarel.talktostar.views.IntakeFormCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

public class ReviewSystemFragment extends BaseFragment implements InTakeFormView {
   InTakeFormPresenter inTakeFormPresenter;
   IntakeFormCallback mCallback;
   private Button saveAndCloseButton;
   private Button saveAndNextButton;
   private Button saveAndContinueButton;
   private ArrayList<ReviewSystem> reviewSystemArrayList;
   private LinearLayout reviewSystemLayout;
   /**
    * Becomes close, next or continue once a save button is tapped, and showSuccess reads it after
    * the save reply.
    */
   private String buttonAction = "";

   public ReviewSystemFragment() {
      reviewSystemArrayList = new ArrayList<>();
   }


   @Override
   public void onAttach(Activity activity) {
      super.onAttach(activity);
      try {
         // A host that does not implement IntakeFormCallback leaves mCallback null unless
         // setmCallback sets it.
         mCallback = (IntakeFormCallback) activity;
      } catch (ClassCastException cc) {
         cc.printStackTrace();
      }
   }

   @Override
   public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      // initControls must run first, because it creates the presenter and finds
      // reviewSystemLayout, which the fetch reply fills.
      initControls();
      fetchReviewFields();
   }

   public void setmCallback(IntakeFormCallback mCallback) {
      this.mCallback = mCallback;
   }

   private void initControls() {
      inTakeFormPresenter = new InTakeFormPresenter(this);
      saveAndCloseButton = (Button) getView().findViewById(R.id.saveAndCloseButton);
      saveAndNextButton = (Button) getView().findViewById(R.id.saveAndNextButton);
      saveAndContinueButton = (Button) getView().findViewById(R.id.saveAndContinueButton);
      saveAndCloseButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            buttonAction = "close";
            saveReviewSystemFields();
         }
      });
      saveAndNextButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            buttonAction = "next";
            saveReviewSystemFields();
         }
      });
      saveAndContinueButton.setOnClickListener(view -> {
         buttonAction = "continue";
         saveReviewSystemFields();
      });
      reviewSystemLayout = (LinearLayout) getView().findViewById(R.id.reviewSystemLayout);
   }

   private void fetchReviewFields() {
      HashMap<String, String> values = new HashMap<>();
      values.put("patient_id", Session.getPatientId());
      ((BaseActivity) getActivity()).showLoading(getActivity(), getResources().getString(R.string.msg_please_wait));
      inTakeFormPresenter.fetchReviewFields(values);
   }


   @Override
   protected int getFragmentLayout() {
      return R.layout.fragment_review_system;
   }

   @Override
   public void onFetchIntakeForm(PatientIntakeResponse response) {
      if (getActivity() == null) {
         return;
      }
      ((BaseActivity) getActivity()).hideLoading();
      // Adds one QuestionView per question, in the order the server returns them, after any
      // children the layout already holds.
      for (IntakeQuestion question : response.getReviewDetails()) {
         QuestionView questionView = new QuestionView(getActivity());
         questionView.setQuestion(question);
         reviewSystemLayout.addView(questionView);
      }
   }

   @Override
   public void showSuccess(String message, String s) {
      if (getActivity() == null) {
         return;
      }
      ((BaseActivity) getActivity()).hideLoading();
      showToast(message);
      if (buttonAction.equals("next")) {
         mCallback.onSaveNextButtonTapped();
      } else if (buttonAction.equals("close")) {
         mCallback.onSaveCloseButtonTapped();
      } else {
         mCallback.onSaveAndContinueButtonTapped();
      }
   }

   @Override
   public void showError(String message) {
      if (getActivity() == null) {
         return;
      }
      ((BaseActivity) getActivity()).hideLoading();
      showToast(message);
   }

   public void saveReviewSystemFields() {
      // A tap handled after the fragment has left its activity sends nothing.
      if (getActivity() == null) {
         return;
      }
      ((BaseActivity) getActivity()).showLoading(getActivity(), getResources().getString(R.string.msg_please_wait));
      HashMap<String, String> values = new HashMap<>();
      values.put("patient_id", Session.getPatientId());
      values.put("review_data", getValues());
      inTakeFormPresenter.saveReviewInformation(values);
   }

   /**
    * Concatenates the answers of all QuestionView children, in layout order, into one JSON array
    * string. An empty layout yields "[]", and a caught JSONException returns "".
    */
   public String getValues() {
      String value = "";
      JSONArray jsonArray = new JSONArray();
      try {
         ArrayList answers = new ArrayList<>();
         for (int i = 0; i < reviewSystemLayout.getChildCount(); i++) {
            QuestionView view = (QuestionView) reviewSystemLayout.getChildAt(i);
            answers.addAll(view.getAnswer());
         }
         // Arrays.asList makes the answer list the only element, and the JSONArray constructor
         // turns it into a nested array; get(0) takes it back out, so [a, b] becomes [[a, b]] and
         // then the string [a, b].
         jsonArray = new JSONArray(Arrays.asList(answers));
         JSONArray jsonArray1 = (JSONArray) jsonArray.get(0);
         value = jsonArray1.toString();
      } catch (JSONException e) {
         e.printStackTrace();
      }
      return value;
   }

}
