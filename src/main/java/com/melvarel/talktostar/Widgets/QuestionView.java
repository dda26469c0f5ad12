/*
 * Renders one intake question inside an inflated layout and turns the user's input back into JSON
 * answer objects. setQuestion maps the question's type string to a kind of input (check boxes, a
 * radio group, text fields or date fields), adds one control per option to optionsLayout, and tags
 * each control with its IntakeOption. getAnswer later walks optionsLayout's children, copies each
 * control's state into its tagged option, and builds one JSON object per answer. Both methods
 * share optionsLayout and intakeQuestion, so setQuestion must run first, and getAnswer's casts
 * rely on the container holding only the controls setQuestion added for that same type. Date
 * fields open a picker through setDate, which writes the chosen date into the field and into year,
 * month and day.
 */
package com.melvarel.talktostar.Widgets;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.melvarel.talktostar.R;
import com.melvarel.talktostar.Sessions.Session;
import com.melvarel.talktostar.models.IntakeOption;
import com.melvarel.talktostar.models.IntakeQuestion;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows an intake question with its options and collects the answers.
 */
public class QuestionView<T extends IntakeQuestion> extends LinearLayout {
    /**
     * Kept from init; every option control built in setQuestion is created with it.
     */
    private Context context;
    private LinearLayout headLayout;
    private TextView headTextView;
    private TextView questionTextView;
    private LinearLayout optionsLayout;
    /**
     * Set by setQuestion; getAnswer switches on its type string and copies it into each answer's
     * "field_type".
     */
    private T intakeQuestion;
    /**
     * Last date shown or picked in setDate. month is zero-based as DatePicker reports it, so 0 is
     * January.
     */
    int year, month, day;

    /**
     * Every constructor ends in init, so the child views exist before setQuestion can be called.
     */
    public QuestionView(Context context) {
        super(context);
        init(context, null);
    }

    public QuestionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public QuestionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(
            attrs,
            R.styleable.QuestionView,
            0, 0);
        typedArray.recycle();

        this.context = context;

        // Passing this as the root attaches the inflated views as children of this LinearLayout,
        // which is why the findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.layout_question, this);
        headTextView = findViewById(R.id.head);
        questionTextView = findViewById(R.id.question_text);
        headLayout = findViewById(R.id.headLayout);
        optionsLayout = findViewById(R.id.options);
    }

    public void setQuestion(T question) {
        this.intakeQuestion = question;

        int questionType;

        // Turns the type string into a code from 0 to 4. Any other string gives -1, which matches
        // no case below, so no controls are added, though the visibility lines after the switch
        // still run.
        switch (question.getQuestionType()) {
            case "check":
                questionType = 0;
                break;
            case "group_check":
                questionType = 1;
                break;
            case "radio":
                questionType = 2;
                break;
            case "textfield":
                questionType = 3;
                break;
            case "datefield":
                questionType = 4;
                break;
            default:
                questionType = -1;
                break;
        }

        switch (questionType) {
            // Unlike the other cases, "check" sets no heading or question text and leaves
            // headLayout's visibility unchanged.
            case 0:
                for (IntakeOption option : question.getOptionArrayList()) {
                    CheckBox checkBox = new CheckBox(context);
                    checkBox.setText(option.getName());
                    checkBox.setTag(option);
                    // contentEquals is exact and case-sensitive: only "true" pre-checks the box,
                    // while "True" or "" leave it unchecked.
                    checkBox.setChecked(option.getValue().contentEquals("true"));
                    checkBox.setPadding(10, 10, 10, 10);
                    optionsLayout.addView(checkBox);
                }
                break;
            case 1:
                headLayout.setVisibility(VISIBLE);
                headTextView.setText(question.getQuestionHead());
                questionTextView.setText(question.getQuestion());

                for (IntakeOption option : question.getOptionArrayList()) {
                    CheckBox checkBox = new CheckBox(context);
                    checkBox.setText(option.getName());
                    checkBox.setTag(option);
                    checkBox.setChecked(option.getValue().contentEquals("true"));
                    checkBox.setPadding(10, 10, 10, 10);
                    optionsLayout.addView(checkBox);
                }
                break;
            case 2:
                headLayout.setVisibility(VISIBLE);
                headTextView.setText(question.getQuestionHead());
                questionTextView.setText(question.getQuestion());

                // The group is tagged with the question rather than an option. Its buttons carry
                // the options and are the children getAnswer reads.
                RadioGroup radioGroup = new RadioGroup(context);
                radioGroup.setPadding(10, 10, 10, 10);
                radioGroup.setTag(intakeQuestion);
                radioGroup.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                for (IntakeOption option : question.getOptionArrayList()) {
                    RadioButton radioButton = new RadioButton(context);
                    radioButton.setText(option.getName());
                    radioButton.setTag(option);
                    radioButton.setPadding(10, 10, 10, 10);
                    radioGroup.addView(radioButton);
                    // Checking happens after the button joins the group, so the group keeps at
                    // most one checked. If several options hold "true", the last one wins.
                    radioButton.setChecked(option.getValue().contentEquals("true"));
                }
                optionsLayout.addView(radioGroup);
                break;
            case 3:
                headLayout.setVisibility(VISIBLE);
                headTextView.setText(question.getQuestionHead());
                questionTextView.setText(question.getQuestion());
                // One field per option, with the name as hint and the stored value as text, so an
                // earlier answer reappears. IME_ACTION_NEXT makes the keyboard's action key move
                // to the next field.
                for (final IntakeOption option : question.getOptionArrayList()) {
                    EditText editText = new EditText(context);
                    editText.setPadding(20, 20, 20, 20);
                    editText.setText(option.getValue());
                    editText.setHint(option.getName());
                    editText.setTag(option);
                    optionsLayout.addView(editText);
                    editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                }
                break;
            case 4:
                headLayout.setVisibility(VISIBLE);
                headTextView.setText(question.getQuestionHead());
                questionTextView.setText(question.getQuestion());
                for (final IntakeOption option : question.getOptionArrayList()) {
                    final EditText editText = new EditText(context);
                    editText.setPadding(20, 20, 20, 20);
                    editText.setText(option.getValue());
                    editText.setHint(option.getName());
                    editText.setTag(option);
                    editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                    optionsLayout.addView(editText);
                    // Not focusable, so the keyboard cannot edit it. The click listener opening
                    // the picker is the only way to change the value.
                    editText.setFocusable(false);

                    editText.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            setDate(editText);
                        }
                    });
                }
                break;
        }

        // Runs for every type after the switch. TextUtils.isEmpty treats null as empty, so a
        // missing head or question text is hidden while headLayout itself is left as set above.
        headTextView.setVisibility(TextUtils.isEmpty(question.getQuestionHead()) ? GONE : VISIBLE);
        questionTextView.setVisibility(TextUtils.isEmpty(question.getQuestion()) ? GONE : VISIBLE);
    }

    private void setDate(final EditText editText) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(Session.getDateFormat());
        dateFormat.setTimeZone(TimeZone.getDefault());

        final Date date = new Date();
        // Today's date is split into strings and parsed back to ints, so the picker always opens
        // on today rather than on a previously chosen date.
        final String month = (String) DateFormat.format("MM", date);
        final String year = (String) DateFormat.format("yyyy", date);
        final String day = (String) DateFormat.format("dd", date);

        this.year = Integer.valueOf(year);
        // DatePickerDialog takes a zero-based month, so "03" becomes 2.
        this.month = Integer.valueOf(month) - 1;
        this.day = Integer.valueOf(day);

        DatePickerDialog dpd;
        dpd = new DatePickerDialog(this.getContext(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // Writes month-day-year with no zero padding. For example, picker month 2 and day
                // 5 give "3-5-" followed by the year, and getAnswer later sends this text as is.
                editText.setText((month + 1) + "-" + dayOfMonth + "-" + year);
                QuestionView.this.year = year;
                QuestionView.this.month = month;
                QuestionView.this.day = dayOfMonth;
            }
        }, this.year, this.month, this.day);
        // Caps the picker at the current moment, so future dates cannot be chosen.
        dpd.getDatePicker().setMaxDate(Calendar.getInstance().getTimeInMillis());
        dpd.show();
    }

    /**
     * Returns one JSON object per answer, or null for an unknown type or a JSONException. Because
     * each control's tag is the option object itself, the setValue calls below also write the
     * input back into the question's options.
     */
    public ArrayList<JSONObject> getAnswer() {
        ArrayList<JSONObject> answers = new ArrayList<>();

        try {
            switch (intakeQuestion.getQuestionType()) {
                case "check":
                case "group_check":
                    // Every child is cast to CheckBox, which holds because setQuestion adds only
                    // check boxes for these two types.
                    for (int i = 0; i < optionsLayout.getChildCount(); i++) {
                        CheckBox checkBox = (CheckBox) optionsLayout.getChildAt(i);
                        IntakeOption option = (IntakeOption) checkBox.getTag();
                        option.setValue(checkBox.isChecked()? "true": "false");
                        checkBox.setTag(option);

                        JSONObject answer = new JSONObject();
                        answer.put("value", option.getValue());
                        answer.put("column_key", option.getColumnKey());
                        answer.put("field_type", intakeQuestion.getQuestionType());
                        answers.add(answer);
                    }

                    break;
                case "radio":
                    // An empty fallback group means that with no children the loop below runs zero
                    // times and an empty list is returned.
                    RadioGroup radioGroup = new RadioGroup(context);

                    if (optionsLayout.getChildCount() > 0) {
                        radioGroup = (RadioGroup) optionsLayout.getChildAt(0);
                    }

                    for (int i = 0; i < radioGroup.getChildCount(); i++) {
                        RadioButton radioButton = (RadioButton) radioGroup.getChildAt(i);
                        IntakeOption option = (IntakeOption) radioButton.getTag();
                        option.setValue(radioButton.isChecked()? "true": "false");
                        radioButton.setTag(option);

                        // Only the checked button yields an object, so the list holds at most one
                        // entry. It is the only type that also sends "id".
                        if (radioButton.isChecked()) {
                            JSONObject answer = new JSONObject();
                            answer.put("id", option.getId());
                            answer.put("value", option.getValue());
                            answer.put("column_key", option.getColumnKey());
                            answer.put("field_type", intakeQuestion.getQuestionType());
                            answers.add(answer);
                        }
                    }

                    break;
                case "textfield":
                    // Height is entered in feet and inches and sent in centimetres;
                    // if that fails, the raw field values are sent instead.
                    if (intakeQuestion.getQuestion().contentEquals("Height")) {
                        try {
                            EditText feetEditText = (EditText) optionsLayout.getChildAt(0);
                            EditText inchesEditText = (EditText) optionsLayout.getChildAt(1);
                            String feet = TextUtils.isEmpty(feetEditText.getText().toString().trim())? "0": feetEditText.getText().toString().trim();
                            String inches = TextUtils.isEmpty(inchesEditText.getText().toString().trim())? "0": inchesEditText.getText().toString().trim();
                            int totalInches = (Integer.valueOf(feet) * 12) + Integer.valueOf(inches);
                            double height = totalInches * 2.54;
                            JSONObject answer = new JSONObject();
                            answer.put("value", height);
                            answer.put("column_key", "height");
                            answer.put("field_type", intakeQuestion.getQuestionType());
                            answers.add(answer);
                            return answers;
                        } catch (NumberFormatException | JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Sends each field's trimmed text under its option's column key, one object
                    // per field in layout order.
                    for (int i = 0; i < optionsLayout.getChildCount(); i++) {
                        EditText editText = (EditText) optionsLayout.getChildAt(i);
                        IntakeOption option = (IntakeOption) editText.getTag();
                        option.setValue(editText.getText().toString().trim());
                        editText.setTag(option);
                        JSONObject answer = new JSONObject();
                        answer.put("value", option.getValue());
                        answer.put("column_key", option.getColumnKey());
                        answer.put("field_type", intakeQuestion.getQuestionType());
                        answers.add(answer);
                    }
                    break;
                case "datefield":
                    for (int i = 0; i < optionsLayout.getChildCount(); i++) {
                        // Read as TextView, which EditText extends. The value is whatever
                        // onDateSet or the option's stored value left in the field.
                        TextView editText = (TextView) optionsLayout.getChildAt(i);
                        IntakeOption option = (IntakeOption) editText.getTag();
                        option.setValue(editText.getText().toString().trim());
                        editText.setTag(option);

                        JSONObject answer = new JSONObject();
                        answer.put("value", option.getValue());
                        answer.put("column_key", option.getColumnKey());
                        answer.put("field_type", intakeQuestion.getQuestionType());
                        answers.add(answer);
                    }
                    break;
                default:
                    // An unknown type gives null rather than an empty list, so callers must tell
                    // the two apart.
                    return null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A JSONException discards any answers already collected and returns null.
            return null;
        }
        return answers;
    }
}
