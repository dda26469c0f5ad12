/*
 * Multi-line text field. It lays out a label and a bordered EditText side by side in one
 * horizontal row, splitting the width between them. getValues returns the raw text, and validate
 * fails only when the mandatory flag is "0" and the text is empty. The label gets no required
 * marker and the box starts empty.
 */
package com.melvarel.talktostar.Widgets.forms;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.melvarel.talktostar.R;
import com.melvarel.talktostar.models.FormModel;
import com.melvarel.talktostar.utilities.Utils;

public class FormMultiLineEditText extends FormElement {
    private EditText editText;
    private LinearLayout resultLayout, multiInputLayout;
    private ScrollView scrollView;

    public FormMultiLineEditText(Context context, FormModel formModel, String formId) {
        super(context, formModel, formId);
        initializeLayout();
    }

    @Override
    protected void initializeLayout() {
        resultLayout = new LinearLayout(context);
        resultLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // These margins are in pixels, not dp.
        layoutParams.setMargins(10,10,10,10);
        resultLayout.setLayoutParams(layoutParams);

        TextView label = new TextView(context);
        // Width 0 with weights of 0.4 and 0.6 splits the row's width 40/60 between the label and
        // the box.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.weight = 0.4f;
        label.setLayoutParams(params);
        label.setText(formModel.getFieldLabel());
        label.setTextColor(ContextCompat.getColor(context, R.color.black));
        resultLayout.addView(label);

        editText = new EditText(context);
        LinearLayout.LayoutParams editTextParam = new LinearLayout.LayoutParams(
                0, LinearLayout.LayoutParams.WRAP_CONTENT);
        editTextParam.weight = 0.6f;
        editTextParam.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        editText.setLayoutParams(editTextParam);
        editText.setBackground(ContextCompat.getDrawable(context, R.drawable.rectangle_bg_login));
        // Utils.dpToPx converts 100 dp to pixels for the minimum height, so the box starts taller
        // than a single-line field.
        editText.setMinHeight(Utils.dpToPx(context, 100));
        resultLayout.addView(editText);
    }

    @Override
    public View getView() {
        return resultLayout;
    }

    @Override
    public String getValues() {
        return editText.getText().toString();
    }

    @Override
    public boolean validate() {
        // In this class a flag of "0" makes the field required, so empty text fails only then.
        if (formModel.getIsMandatory().equals("0") && TextUtils.isEmpty(editText.getText().toString())) {
            return false;
        }
        return true;
    }
}
