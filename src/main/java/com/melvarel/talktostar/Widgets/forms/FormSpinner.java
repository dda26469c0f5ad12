/*
 * Drop-down field. Its list starts with a "select" placeholder whose value is "-1", followed by
 * the model's TypeOptions. The spinner preselects the entry that matches the model's old value.
 * The selection listener copies the picked option's value into selectedItem, which getValues
 * returns, or sets it to null for the placeholder. The mandatory flag "0" adds " *" to the label.
 */
package com.melvarel.talktostar.Widgets.forms;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.melvarel.talktostar.R;
import com.melvarel.talktostar.models.FormModel;
import com.melvarel.talktostar.models.TypeOption;

import java.util.ArrayList;

public class FormSpinner extends FormElement {
    private Spinner spinner;
    private LinearLayout linearLayout;
    private String selectedItem;

    public FormSpinner(Context c, FormModel fm, String formId) {
        super(c, fm, formId);
        initializeLayout();
    }

    @Override
    protected void initializeLayout() {

        linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(10,10,10,10);
        linearLayout.setLayoutParams(layoutParams);

        TextView label = new TextView(context);
        label.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        String labelStr = formModel.getFieldLabel();
        if (formModel.getIsMandatory().equals("0")) {
            labelStr = labelStr + " *";
        }
        label.setText(labelStr);
        label.setTextColor(ContextCompat.getColor(context, R.color.black));
        linearLayout.addView(label);

        spinner = new Spinner(context);

        ArrayList<TypeOption> itemsList = new ArrayList<>();
        // The placeholder text comes from R.string.select. Because it sits at index 0, option i is
        // at spinner position i + 1.
        itemsList.add(0, new TypeOption(context.getResources().getString(R.string.select), "-1"));
        if (formModel.getTypeOptions() != null && formModel.getTypeOptions().size() > 0) {
            itemsList.addAll(formModel.getTypeOptions());
        }

        // With these simple layouts, ArrayAdapter shows each TypeOption as its toString() text.
        ArrayAdapter<TypeOption> itemsAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, itemsList);
        itemsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(itemsAdapter);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // position 0 is the "select" placeholder
                if (position > 0) {
                    TypeOption option = (TypeOption) parent.getItemAtPosition(position);
                    // Picking the placeholder later clears a value chosen earlier.
                    selectedItem = option.getValue();
                } else {
                    selectedItem = null;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Preselects the saved answer. selectedItem is set only when the listener reports a
        // selection, so getValues stays null until then.
        spinner.setSelection(getSelectedPostition(formModel));

        linearLayout.addView(spinner);
    }

    // Offset by one for the placeholder entry at the top of the list
    private int getSelectedPostition(FormModel formModel) {
        // With options a, b and c and an old value equal to b's value, this returns 2. A null list
        // or no match returns 0, which is the placeholder.
        if (formModel.getTypeOptions() == null) {
            return 0;
        }
        for (int i = 0; i < formModel.getTypeOptions().size(); i++) {
            if (((TypeOption) formModel.getTypeOptions().get(i)).getValue().equals(formModel.getOldValue())) {
                return i + 1;
            }
        }
        return 0;
    }

    @Override
    public View getView() {
        return linearLayout;
    }

    @Override
    public String getValues() {
        // Null while no real option is selected; nothing here validates the choice.
        return selectedItem;
    }
}
