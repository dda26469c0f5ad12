/*
 * Lets the user search problem codes by keyword and tick or untick the results, keeping the ticked
 * set in currentIcdCodes, which starts from the "icdList" intent extra. A search key typed into
 * the field goes to InTakeFormPresenter. The results come back through onCurrentProblemResponse,
 * replace the list that ProblemListAdapter shows, and are redrawn by refreshProblemListView. The
 * "intakeCurrentProblem" extra decides how the screen ends. When it is true, the ticked ids and
 * the free text are sent to the server, and the screen closes once showSuccess reports mode
 * "save". Otherwise the ticked codes are handed back to the caller as an activity result.
 */
package com.melvarel.talktostar.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melvarel.talktostar.R;
import com.melvarel.talktostar.Sessions.Session;
import com.melvarel.talktostar.adapters.ProblemListAdapter;
import com.melvarel.talktostar.models.ICDCode;
import com.melvarel.talktostar.presenters.InTakeFormPresenter;
import com.melvarel.talktostar.utilities.Utils;
import com.melvarel.talktostar.views.InTakeFormView;

import java.util.ArrayList;
import java.util.HashMap;

public class IntakeProblemSearchActivity extends BaseActivity
implements InTakeFormView {

    private EditText mSearchEt;
    private ListView mICDCodeLv;
    /**
     * Current search results. Each response replaces this list, so the positions the adapter
     * reports index into the latest response.
     */
    private ArrayList<ICDCode> icdCodeArrayList = new ArrayList<>();
    private ArrayList<ICDCode> icdCodesSelectedArrayList = new ArrayList<>();
    private ProblemListAdapter adapter;
    private CheckBox mOtherCb;
    private EditText mOtherEt;
    /**
     * The chosen codes. initControls may replace this list with the intent's list before setData
     * builds the adapter, so the adapter receives that replaced list, and processCheckBoxTap edits
     * the same object.
     */
    private ArrayList<ICDCode> currentIcdCodes = new ArrayList<>();
    private String parentActivity;
    private TextView textNoDataFound;
    private String otherText = "";
    /**
     * Only enableIMOSearch has an explicit initializer; isCurrentProblem takes Java's default of
     * false until the intent extra sets it.
     */
    private boolean isCurrentProblem, enableIMOSearch  = false;
    InTakeFormPresenter inTakeFormPresenter;
    private Button saveButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intake_problem_search);

        setToolBar(getResources().getString(R.string.current_problem));

        inTakeFormPresenter = new InTakeFormPresenter(this);
        // initControls must run before setData, because the adapter is attached to the ListView
        // found here and is built over the currentIcdCodes read from the intent.
        initControls();
        initConnectionStatusViews();
        setData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // registering receiver
        registerReceiver(this);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // unregistering receiver
        unRegisterConnectionReceiver(this);
    }

    private void initControls(){
        mSearchEt = findViewById(R.id.editSearch);
        mICDCodeLv = findViewById(R.id.listIMOCodes);
        textNoDataFound = findViewById(R.id.text_no_data_found);
        mOtherCb = findViewById(R.id.othersCheckBox);
        mOtherEt = findViewById(R.id.otherEditText);
        saveButton = findViewById(R.id.saveButton);

        // Clearing first means that, without an "icdList" extra, the screen starts with no chosen
        // codes.
        currentIcdCodes.clear();

        if (getIntent().hasExtra("icdList")) {
            currentIcdCodes = getIntent().getParcelableArrayListExtra("icdList");
        }
        if (getIntent().hasExtra("intakeCurrentProblem")) {
            isCurrentProblem = getIntent().getBooleanExtra("intakeCurrentProblem", false);
        }

        if (getIntent().hasExtra("other")) {
            otherText = getIntent().getStringExtra("other");
        }

        // The Other checkbox appears only in current-problem mode; in the other mode the button
        // label becomes the back-to-selected-list text.
        mOtherCb.setVisibility(isCurrentProblem ? View.VISIBLE : View.GONE);
        saveButton.setText(isCurrentProblem ? getResources().getString(R.string.save) : getResources().getString(R.string.back_to_selected_list));
        // Prefills the free text from the "other" extra, or with an empty string when the extra is
        // absent.
        mOtherEt.setText(otherText);
        /**
         *  Intake Current problem listener
         */
        mOtherCb.setOnCheckedChangeListener((buttonView, isChecked) -> {
            mOtherEt.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        });

        mSearchEt.setOnKeyListener((v, keyCode, event) -> {
            // Because && binds tighter than ||, the ACTION_DOWN check applies only to the Enter
            // test, so an Enter key-up does not trigger a second search.
            if (keyCode == EditorInfo.IME_ACTION_SEARCH || keyCode == EditorInfo.IME_ACTION_DONE || event.getAction() == KeyEvent.ACTION_DOWN &&
                    event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                // The key is trimmed but not checked, so an empty key is still sent as search_key.
                String key = mSearchEt.getText().toString().trim();
                Utils.hideSoftKeyboard(IntakeProblemSearchActivity.this);
                fetchCurrentProblemList(key);
            }
            // Returning false leaves the key event unconsumed, so the EditText still handles it.
            return false;
        });

    }

    private void fetchCurrentProblemList(String searchKey) {
        HashMap<String, String> params = new HashMap<>();
        params.put("search_key", searchKey);
        // The loading dialog stays up until onCurrentProblemResponse hides it.
        showLoading(IntakeProblemSearchActivity.this, getResources().getString(R.string.msg_please_wait));
        inTakeFormPresenter.fetchIntakeCurrentProblemsSearch(params);
    }

    @Override
    public void onCurrentProblemResponse(ArrayList<ICDCode> array) {
        // Clearing empties the list object the adapter was built with before the new response list
        // takes its place.
        icdCodeArrayList.clear();
        hideLoading();
        icdCodeArrayList = array;
        refreshProblemListView();
    }

    private void setData() {
        setProblemListAdapter();
    }

    private void setProblemListAdapter() {
        adapter = new ProblemListAdapter(IntakeProblemSearchActivity.this,
                false, icdCodeArrayList, currentIcdCodes, new ProblemListAdapter.ClickListener() {
            @Override
            public void onDeleteButtonTapped(int position) {

            }

            @Override
            public void onProblemItemTapped(int position, boolean checked) {
                processCheckBoxTap(position, checked);
            }

            @Override
            public void onFavouriteButtonTapped(int position) {

            }

            @Override
            public void onCheckButtonTapped(int position, boolean checked) {
                processCheckBoxTap(position, checked);
            }
        });
        mICDCodeLv.setAdapter(adapter);
    }


    /**
     * Treats checked as the state before the tap. For example, if code A is shown unticked
     * (checked false), A is marked with status true and appended to currentIcdCodes, and its
     * isSelected flag flips from false to true. The same tap again removes A.
     */
    private void processCheckBoxTap(int position, boolean checked) {
        ICDCode item = icdCodeArrayList.get(position);
        if (checked) {
            // Removal is by an index found through an id match, not by object equality, so a
            // result whose object differs from the one in the intent list still matches.
            currentIcdCodes.remove(getPosition(item));
        } else {
            item.setStatus(true);
            currentIcdCodes.add(item);
        }
        icdCodeArrayList.get(position).setIsSelected(!item.getIsSelected());
        refreshProblemListView();


    }

    /**
     * Linear scan that returns the index of the first entry with an equal id, or -1.
     */
    private int getPosition(ICDCode item) {
        for (int i = 0; i < currentIcdCodes.size(); i ++) {
            if (currentIcdCodes.get(i).getId().equals(item.getId())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Copies result items flagged isSelected into icdCodesSelectedArrayList, skipping any item
     * whose title equals one already there.
     */
    private void setSelectedProblemArray() {
        if (icdCodeArrayList.size() > 0) {
            ArrayList<ICDCode> selectedItems = (ArrayList<ICDCode>) Utils.filter(icdCodeArrayList, item -> item.getIsSelected());
            for (ICDCode item : selectedItems) {
                if (!isICDCodeExist(item)) {
                    icdCodesSelectedArrayList.add(item);
                }
            }
        }
    }
    private void refreshProblemListView() {
        if (icdCodeArrayList.size() > 0) {
            adapter.update(icdCodeArrayList);
            adapter.notifyDataSetChanged();
            mICDCodeLv.setVisibility(View.VISIBLE);
            textNoDataFound.setVisibility(View.INVISIBLE);
        } else {
            mICDCodeLv.setVisibility(View.INVISIBLE);
            textNoDataFound.setText(getResources().getString(R.string.no_records));
            textNoDataFound.setVisibility(View.VISIBLE);
        }
    }

    public void onSelectedProblemsButtonTapped(View view) {
        // Collects the flagged results, then the screen closes without setting a result.
        setSelectedProblemArray();
        saveProblemDatas();
        finish();
    }

    private void saveProblemDatas() {
        HashMap<String, String> params = new HashMap<>();


    }


    public void onSaveProblemsButtonTapped(View view) {

        prepareProblemData();

    }

    private void prepareProblemData() {

        // Only ids are sent to the server, whereas the non-save path returns the full ICDCode
        // objects.
        ArrayList<String> array = new ArrayList<>();
        for (ICDCode item : currentIcdCodes) {
            array.add(item.getId());
        }
        if (isCurrentProblem) {
            saveCurrentProblemDatas(array);
        } else {
            Intent intent = new Intent(this, PreviewProblemsActivity.class);
            // Hands the chosen codes back under "current_problem" with RESULT_OK; the named class
            // is used only as the intent's component.
            intent.putParcelableArrayListExtra("current_problem", currentIcdCodes);
            setResult(RESULT_OK, intent);
            finish();
        }

    }

    private HashMap<String, String> getProblemParams(ArrayList<String> array) {
        HashMap<String, String> params = new HashMap<>();
        params.put("patient_id", Session.getPatientId());
        // ArrayList.toString gives bracketed, comma-separated text; for example, ids "12" and "40"
        // become "[12, 40]".
        params.put("id", array.toString());
        if (isCurrentProblem ) {
            // The free text is sent even when the Other checkbox is unticked and the field is
            // hidden.
            params.put("current_problem", mOtherEt.getText().toString());
        } else {
            params.put("examin_type", "3");
        }
        return params;
    }

    private void saveCurrentProblemDatas(ArrayList<String> array) {
        showLoading(IntakeProblemSearchActivity.this, getResources().getString(R.string.msg_please_wait));
        inTakeFormPresenter.saveIntakeCurrentProblems(getProblemParams(array));
    }

    @Override
    public void showSuccess(String msg, String mode) {
        hideLoading();
        showToast(msg);
        // Only mode "save" closes the screen; any other mode just shows the toast.
        if (mode.contentEquals("save")) {
            setResult(RESULT_OK, new Intent());
            finish();
        }
    }

    /**
     * Hides loading, shows the message and closes with an empty RESULT_OK intent, regardless of
     * any mode.
     */
    private void setResultBack(String msg) {
        hideLoading();
        showToast(msg);
        setResult(RESULT_OK, new Intent());
        finish();
    }

    private boolean isICDCodeExist(ICDCode item) {
       // Matches on title text with contentEquals, not on id, so two codes with the same title
       // count as duplicates.
       return ((ArrayList<ICDCode>) Utils.filter(icdCodesSelectedArrayList, ICDItem -> ICDItem.getTitle().contentEquals(item.getTitle()))).size() > 0;
    }

}
