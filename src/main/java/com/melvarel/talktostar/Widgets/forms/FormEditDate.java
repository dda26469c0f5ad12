/*
 * Date field built on FormEditText. The text box cannot take focus, so the keyboard never edits
 * it, and a tap opens a DatePickerDialog that writes the picked date back as day-month-year text.
 * getValues hands that text to Utils.convertDate, naming the dd-MM-yyyy input pattern and the
 * yyyy-MM-dd output pattern.
 */
package com.melvarel.talktostar.Widgets.forms;

import android.app.DatePickerDialog;
import android.content.Context;
import android.text.format.DateFormat;
import android.widget.EditText;

import com.melvarel.talktostar.models.FormModel;
import com.melvarel.talktostar.utilities.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class FormEditDate extends FormEditText {


    int year;
    int month;
    int day;

    public FormEditDate(Context context, FormModel formModel, String formId) {
        super(context, formModel, formId);
        // FormEditText's constructor has already run this override once, so the views are built
        // twice; the fields keep the ones made by this second call.
        initializeLayout();
    }

    @Override
    protected void initializeLayout() {
        super.initializeLayout();
        // Without focus, a tap goes to the click listener and no typing can happen, so only the
        // picker can change the text.
        editText.setFocusable(false);
        editText.setText(formModel.getOldValue());
        editText.setOnClickListener(v -> {
            setDate(editText);
        });
    }


    private void setDate(EditText editText) {
        SimpleDateFormat spf = new SimpleDateFormat("dd MMM yyyy");
        spf.setTimeZone(TimeZone.getDefault());
        Date newDate = new Date();

        String formatMonth = (String) DateFormat.format("MM", newDate);
        String formatYear = (String) DateFormat.format("yyyy", newDate);
        String formatDay = (String) DateFormat.format("dd", newDate);

        year = Integer.valueOf(formatYear);
        // DateFormat gives months 1 to 12 and the picker wants 0 to 11, so a formatted month of 03
        // becomes 2. These fields are reset from the current date on every tap, so the picker
        // always opens at today.
        month = Integer.valueOf(formatMonth) - 1;
        day = Integer.valueOf(formatDay);

        DatePickerDialog _date = new DatePickerDialog(context, (view, year, month, dayOfMonth) -> {
            // There is no zero padding, so day 5 with month index 2 is written as 5-3- followed by
            // the year; the listener adds 1 back to the month.
            editText.setText(dayOfMonth + "-" + (month + 1) + "-" + year);
            this.year = year;
            this.month = month;
            this.day = dayOfMonth;
        }, year, month, day);
        // Caps the picker at the current moment, so no future day can be chosen.
        _date.getDatePicker().setMaxDate(Calendar.getInstance().getTimeInMillis());
        _date.show();
    }


    @Override
    public String getValues() {
        return Utils.convertDate("dd-MM-yyyy",editText.getText().toString(),"yyyy-MM-dd");
    }
}
