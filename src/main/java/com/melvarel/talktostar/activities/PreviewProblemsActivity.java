/*
 * Shows the current problem list as ICD codes and lets the user toggle, delete, add and save
 * entries. The presenter fetches the list and answers through the InTakeFormView callbacks. Every
 * change lands in the shared icdCodeArrayList field, and refreshICDCodeList pushes that field to
 * the views. Added entries come from IntakeProblemSearchActivity, which receives the whole current
 * list and returns a replacement. Saving sends the ids of all entries, while the save-and-exit
 * path splits the list into new and removed entries by id and selection.
 */
package com.melvarel.talktostar.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.melvarel.talktostar.R;
import com.melvarel.talktostar.Sessions.Session;
import com.melvarel.talktostar.adapters.ProblemListAdapter;
import com.melvarel.talktostar.models.ICDCode;
import com.melvarel.talktostar.presenters.InTakeFormPresenter;
import com.melvarel.talktostar.utilities.Utils;
import com.melvarel.talktostar.views.InTakeFormView;

import java.util.ArrayList;
import java.util.HashMap;

public class PreviewProblemsActivity extends BaseActivity implements InTakeFormView
{

    private TextView textNoDataFound;
    private ListView mICDCodeLv;
    private ProblemListAdapter adapter;
    InTakeFormPresenter inTakeFormPresenter;
    /**
     * Holds the entries shown on screen. The fetch callback and the search result each replace it
     * as a whole, which is why refreshICDCodeList hands the current list to the adapter instead of
     * relying on the one given at construction.
     */
    ArrayList<ICDCode> icdCodeArrayList = new ArrayList<>();
    private Button saveButton;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_problems);
        // Created first because fetchProblemList and the adapter callbacks both call into it.
        inTakeFormPresenter = new InTakeFormPresenter(this);
        // initControls runs before the fetch because the response path ends in refreshICDCodeList,
        // which touches saveButton, the list view and the empty-state text.
        initControls();
        fetchProblemList();
        // The adapter starts on the still-empty list, and the fetched entries reach it later
        // through refreshICDCodeList.
        setProblemListAdapter();
    }

    private void fetchProblemList()
    {
        inTakeFormPresenter.fetchProblem(fetchProblemParams());
    }

    @Override
    public void onCurrentProblemResponse(ArrayList<ICDCode> icdCodes) {
        hideLoading();
        icdCodeArrayList = icdCodes;
        refreshICDCodeList();
    }

    private HashMap<String,String> fetchProblemParams()
    {
        HashMap<String, String> params = new HashMap<>();
        // The same examin_type value goes with the fetch, delete and save requests.
        params.put("examin_type", "3");
        return params;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initControls()
    {
        textNoDataFound = findViewById(R.id.text_no_data_found);
        mICDCodeLv = findViewById(R.id.listIMOCodes);
        saveButton=findViewById(R.id.saveButton);
        FloatingActionButton fab=  findViewById(R.id.fab_add);
        fab.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PreviewProblemsActivity.this, IntakeProblemSearchActivity.class);
                // The search screen gets the full current list. On success it returns the list
                // that replaces it in onActivityResult, and request code 1 ties the two together.
                intent.putParcelableArrayListExtra("icdList",icdCodeArrayList);
                intent.putExtra("intakeCurrentProblem",false);
                startActivityForResult(intent, 1);
            }
        });
    }


    private void setProblemListAdapter()
    {
        // Row taps and check-box taps both toggle the entry's selection through
        // processCheckBoxTap.
        adapter = new ProblemListAdapter(this,true,icdCodeArrayList,icdCodeArrayList, new ProblemListAdapter.ClickListener() {
            @Override
            public void onProblemItemTapped(int position,boolean isType)
            {
                processCheckBoxTap(position);
            }

            @Override
            public void onCheckButtonTapped(int position,boolean isType)
            {
                processCheckBoxTap(position);
            }

            @Override
            public void onFavouriteButtonTapped(int position)
            {
                processFavouriteButtonTap(position);
            }

            @Override
            public void onDeleteButtonTapped(int position)
            {
                // Entries whose status is true are dropped from the local list only, with an
                // immediate success toast. Any other entry is deleted through the presenter by its
                // id.
                if (icdCodeArrayList.get(position).getStatus() == true)
                {
                    icdCodeArrayList.remove(position);
                    showToast(getResources().getString(R.string.success));
                    refreshICDCodeList();
                }
                else {
                    inTakeFormPresenter.deleteProblem(deleteProblemParams(position));
                }
            }
        });
        mICDCodeLv.setAdapter(adapter);
    }


    @Override
    public void showSuccess(String message, String type) {
        showToast(message);
    }

    private HashMap<String,String> deleteProblemParams(int position)
    {
        HashMap<String, String> params = new HashMap<>();
        params.put("examin_type", "3");
        // The id is read from the entry at the tapped position, so that position must still index
        // the current list.
        params.put("icd_id", icdCodeArrayList.get(position).getId());
        return params;
    }

    private void processCheckBoxTap(int position)
    {
        // Selection lives on the ICDCode objects, and onSaveAndExitProblemsPreview later reads it
        // to decide which entries are new and which are removed.
        ICDCode iMOCode = icdCodeArrayList.get(position);
        boolean isSelected = iMOCode.getIsSelected();
        icdCodeArrayList.get(position).setIsSelected(!isSelected);
        refreshICDCodeList();
    }

    private void processFavouriteButtonTap(int position)
    {
        ICDCode iMOCode = icdCodeArrayList.get(position);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1)
        {
            // Make sure the request was successful
            if (resultCode == RESULT_OK)
            {
                // On RESULT_OK the list is replaced by the current_problem extra. Any other result
                // code leaves the list unchanged.
                icdCodeArrayList= data.getParcelableArrayListExtra("current_problem");
                refreshICDCodeList();
            }
        }
    }

    public void onSaveButtonTapped(View view)
    {
        // Ids of every entry are sent, whatever their selection or status.
        ArrayList<String> newIds = new ArrayList<>();
        for (ICDCode iCDCode: icdCodeArrayList)
        {
            newIds.add(iCDCode.getId());
        }
        inTakeFormPresenter.saveProblem(getProblemParams(newIds));
    }

    private HashMap<String,String> getProblemParams(ArrayList<String> icdCodes)
    {
        HashMap<String, String> params = new HashMap<>();
        // ArrayList.toString joins the ids into one string, so ids 12 and 15 go out as "[12, 15]".
        params.put("id", icdCodes.toString());
        params.put("examin_type", "3");
        return params;
    }

    private void refreshICDCodeList()
    {
        // The save button is shown only while at least one entry has status true. It is hidden
        // first and shown again by the loop if such an entry exists.
        saveButton.setVisibility(View.GONE);
        for (int i=0; i<icdCodeArrayList.size();i++)
        {
            if(icdCodeArrayList.get(i).getStatus())
            {
                saveButton.setVisibility(View.VISIBLE);
            }
        }
        // An empty list hides the list view and shows the empty-state text instead. INVISIBLE
        // keeps the list view's space in the layout.
        if (icdCodeArrayList.size() > 0)
        {
            adapter.update(icdCodeArrayList);
            adapter.notifyDataSetChanged();
            mICDCodeLv.setVisibility(View.VISIBLE);
            textNoDataFound.setVisibility(View.INVISIBLE);
        }
        else
        {
            mICDCodeLv.setVisibility(View.INVISIBLE);
            textNoDataFound.setText("No Problems Added");
            textNoDataFound.setVisibility(View.VISIBLE);
        }
    }

    public void onCancelProblemsPreview(View v)
    {
        finish();
    }

    public void onSaveAndExitProblemsPreview(View v)
    {
        // New entries have no id yet and are still selected; removed entries have an id and are
        // unselected. For A (empty id, selected), B (id 7, unselected) and C (id 9, selected), A
        // is new, B is removed and C is in neither list.
        ArrayList<ICDCode> newlyAddedList = (ArrayList<ICDCode>) Utils.filter(icdCodeArrayList, new Utils.Predicate<ICDCode>() {
            @Override
            public boolean apply(ICDCode t) {
                return TextUtils.isEmpty(t.getId()) && t.getIsSelected();
            }
        });

        if (newlyAddedList.size() > 0)
        {
            updateNewlyAdded(newlyAddedList);
        }

        ArrayList<ICDCode> deletedElements = (ArrayList<ICDCode>) Utils.filter(icdCodeArrayList, new Utils.Predicate<ICDCode>() {
            @Override
            public boolean apply(ICDCode t) {
                return !TextUtils.isEmpty(t.getId()) && !t.getIsSelected() ;
            }
        });

        if (deletedElements.size() > 0)
        {
            updateDeleted(deletedElements);
        }

        if (newlyAddedList.size() > 0 || deletedElements.size() > 0)
        {

        }
        else {
            // The screen closes here only when nothing was added and nothing was removed.
            finish();
        }
    }

    private void updateNewlyAdded(ArrayList<ICDCode> icdCodes)
    {

    }

    private HashMap<String,String> addICDParams(ArrayList<ICDCode> icdCodes)
    {
        HashMap<String, String> params = new HashMap<>();
        params.put("session_id", Session.getSessionId());

        return params;
    }

    private void updateDeleted(ArrayList<ICDCode> icdCodes)
    {

    }

}
