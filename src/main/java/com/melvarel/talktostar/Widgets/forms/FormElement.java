/*
 * Base form field that stores the context, model and form id, with defaults for a field that takes
 * no input: an empty layout as the view, an empty string as the value and a validation that always
 * passes. This constructor never calls initializeLayout, so each subclass calls it after super.
 */
package com.melvarel.talktostar.Widgets.forms;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.melvarel.talktostar.models.FormModel;

public class FormElement {
    protected Context context;
    protected FormModel formModel;
    protected String formId;
    protected LinearLayout layout;

    public FormElement(Context context,FormModel fm,String formId){
        this.context=context;
        this.formModel=fm;
        this.formId = formId;
        layout =new LinearLayout(context);
    }
    protected void initializeLayout(){
        layout = new LinearLayout(context);
    }

    public FormModel getFormModel() {
        return formModel;
    }

    /**
     * Only swaps the model; views already built from the old model are not rebuilt.
     */
    public void setFormModel(FormModel formModel) {
        this.formModel = formModel;
    }

    public View getView(){
        return layout;
    }
    public String getValues(){
        return "";
    }

    public boolean validate(){
        return true;
    }
}
