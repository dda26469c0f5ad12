/*
 * Read-only header: a TextView shows the model's default value rendered as HTML by Html.fromHtml.
 * It has no input, so the inherited empty value and always-passing validation apply.
 */
package com.melvarel.talktostar.Widgets.forms;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.melvarel.talktostar.models.FormModel;

public class FormHeader extends FormElement{
    protected TextView label;
    public FormHeader(Context context,FormModel model,String formId){
        super(context,model,formId);
        initializeLayout();
    }

    @Override
    protected void initializeLayout() {
        label = new TextView(context);
        label.setText(formModel.getDefaultValue());
        label.setText(Html.fromHtml(formModel.getDefaultValue()));
    }
    @Override
    public View getView(){
        return label;
    }
}
