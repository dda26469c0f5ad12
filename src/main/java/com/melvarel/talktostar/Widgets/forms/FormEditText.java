/*
 * Single-line text field. It is a horizontal row holding a TextInputLayout, whose floating hint
 * shows the model's label, and that layout wraps an EditText filled with the model's old value.
 * getValues returns the raw text. validate fails only when the model's mandatory flag is "1" and
 * the text is empty. Subclasses such as the date field call super.initializeLayout and then adjust
 * editText, so the protected fields are their way in.
 */
package com.melvarel.talktostar.Widgets.forms;

import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.melvarel.talktostar.models.FormModel;

public class FormEditText extends FormElement {

    protected TextInputLayout textInputLayout;
    protected EditText editText;
    protected LinearLayout linearLayout;
    protected TextView label;

    public FormEditText(Context context, FormModel formModel, String formId) {
        super(context, formModel, formId);
        initializeLayout();
    }

    @Override
    protected void initializeLayout() {
        // Outer row returned by getView. It fills the parent's width and wraps its height.
        linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        textInputLayout = new TextInputLayout(context);
        LinearLayout.LayoutParams inputLayoutParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // A 0.9 weight lets the input layout take up the row's spare width, even though the width
        // is set to wrap content.
        inputLayoutParam.weight = 0.9f;
        inputLayoutParam.gravity = Gravity.CENTER_VERTICAL;
        textInputLayout.setLayoutParams(inputLayoutParam);

        String hintName = formModel.getFieldLabel();
        String labelName = "";
        // A flag of "1" appends " *" to the hint.
        if (formModel.getIsMandatory().equals("1")) {
            labelName = hintName + " *";
        } else {
            labelName = hintName;
        }
        textInputLayout.setHint(labelName);
        linearLayout.addView(textInputLayout);

        editText = new EditText(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(10, 10, 10, 10);
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        editText.setSingleLine(true);
        editText.setLayoutParams(lp);
        // Prefills the saved answer, so a form opened again shows what was entered before.
        editText.setText(formModel.getOldValue());
        textInputLayout.addView(editText);
    }


    @Override
    public String getValues() {
        return editText.getText().toString();
    }

    @Override
    public View getView() {
        // The model is tagged onto the row each time the view is handed out, so code that holds
        // only the view can get back to its FormModel.
        linearLayout.setTag(formModel);
        return linearLayout;
    }


    @Override
    public boolean validate() {
        // Only the exact flag "1" makes the field required; any other flag passes even when the
        // text is empty.
        if (formModel.getIsMandatory().equals("1") && TextUtils.isEmpty(editText.getText().toString())) {
            return false;
        }
        return true;
    }
}
