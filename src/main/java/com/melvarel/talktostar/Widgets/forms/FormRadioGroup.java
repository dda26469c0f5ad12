/*
 * Single-choice field. It stacks a label over a MultiLineRadioGroup that holds one RadioButton for
 * each TypeOption in the model. Each button keeps its option's value in its tag, and getValues
 * returns the tag of the checked button. validate fails when the mandatory flag is "0" and no
 * button is checked, and that same flag adds " *" to the label.
 */
package com.melvarel.talktostar.Widgets.forms;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.melvarel.talktostar.R;
import com.melvarel.talktostar.models.FormModel;
import com.melvarel.talktostar.models.TypeOption;

public class FormRadioGroup extends FormElement {
    private RadioGroup radioGroup;
    private LinearLayout linearLayout;
    private String selectedValue;

    public FormRadioGroup(Context context, FormModel formModel, String formId) {
        super(context, formModel, formId);
        initializeLayout();
    }

    @Override
    protected void initializeLayout() {
        linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(10,10,10,10);
        linearLayout.setLayoutParams(layoutParams);

        TextView label = new TextView(context);
        String labelName = formModel.getFieldLabel();
        if (formModel.getIsMandatory().equals("0")) {
            labelName = labelName + " *";
        }
        label.setText(labelName);
        label.setTextColor(ContextCompat.getColor(context, R.color.black));
        linearLayout.addView(label);

        // The group reuses layoutParams, so it gets the same 10-pixel margins as the outer layout.
        radioGroup = new MultiLineRadioGroup(context);
        radioGroup.setLayoutParams(layoutParams);
        radioGroup.setOrientation(RadioGroup.HORIZONTAL);
        linearLayout.addView(radioGroup);

        if (formModel.getTypeOptions() != null && formModel.getTypeOptions().size() > 0) {
            for (int i = 0; i < formModel.getTypeOptions().size(); i++) {
                TypeOption typeOption = (TypeOption) formModel.getTypeOptions().get(i);
                RadioButton radioButton = new RadioButton(context);
                radioButton.setText(typeOption.getName());
                // Ids are the list indexes 0, 1, 2 and so on, and the tag carries the option value
                // that getValues returns.
                radioButton.setId(i);
                radioButton.setTag(typeOption.getValue());

                radioGroup.addView(radioButton);
            }
        }
    }

    @Override
    public View getView() {
        return linearLayout;
    }

    @Override
    public String getValues() {
        // Returns the tag of the first checked button, or "" when none is checked. The cast holds
        // because only RadioButtons are added to the group.
        for (int i = 0; i < radioGroup.getChildCount(); i++) {
            RadioButton radioButton = (RadioButton) radioGroup.getChildAt(i);
            if (radioButton.isChecked()) {
                return radioButton.getTag().toString();
            }
        }
        return "";
    }

    @Override
    public boolean validate() {
        // Required only under flag "0", and then it fails when getValues finds no checked button.
        if (formModel.getIsMandatory().equals("0") && TextUtils.isEmpty(getValues())) {
            return false;
        }
        return true;
    }
}
