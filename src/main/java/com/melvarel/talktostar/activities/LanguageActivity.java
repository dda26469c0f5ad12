/*
 * Shows the languages fetched for the session user and saves the user's choice to the server.
 * Without a true "from_menu" extra, a tap saves at once and then opens UserAgreementActivity. From
 * the menu, taps only move the highlight, and the Change button saves the highlighted entry and
 * closes the screen. selectedItem holds the highlighted index, and each fetch resets it to the
 * entry the server flags as selected.
 */
package com.melvarel.talktostar.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.melvarel.talktostar.R;
import com.melvarel.talktostar.Sessions.Session;
import com.melvarel.talktostar.activities.starhealth.UserAgreementActivity;
import com.melvarel.talktostar.adapters.LanguageListAdapter;
import com.melvarel.talktostar.models.Languages;
import com.melvarel.talktostar.retrofit.DataManager;
import com.melvarel.talktostar.retrofit.RetrofitCallback;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LanguageActivity extends BaseActivity {

    private RecyclerView recyclerView;
    ProgressBar progressBar;
    private MaterialButton btnChange;
    private LanguageListAdapter languageListAdapter;
    private ArrayList<Languages> languagesArrayList;
    private TextView txtNoData;
    /**
     * Stays false unless the "from_menu" extra is present and true.
     */
    private boolean fromMenu = false;
    /**
     * -1 means nothing is highlighted; the Change button refuses to save in that state.
     */
    private int selectedItem = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language);
        if (getIntent().hasExtra("from_menu")) {
            boolean menu = getIntent().getBooleanExtra("from_menu", false);
            if (menu) {
                fromMenu = true;
            }
        }
        setToolBar(fromMenu ? getResources().getString(R.string.change_language): getResources().getString(R.string.choose_language));
        initViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The list is fetched on every onStart, so coming back to this screen reloads it and
        // resets any highlight the user picked to the server's flagged entry.
        fetDatas();
    }

    private void initViews() {
        txtNoData = findViewById(R.id.txtNoData);
        btnChange = findViewById(R.id.btnChange);
        progressBar = findViewById(R.id.progressBar);

        // The Change button exists only in menu mode; on first run a tap on a row saves directly.
        btnChange.setVisibility(fromMenu ? View.VISIBLE: View.GONE);

        // The adapter starts empty with no selection and is filled later through update once the
        // fetch returns.
        languageListAdapter = new LanguageListAdapter(this, selectedItem, new ArrayList<>(), new LanguageListAdapter.LanguageEventListener() {
            @Override
            public void onLanguageTapped(int position) {
                if (!fromMenu) {
                    saveLanguage(position);
                } else {
                    selectedItem = position;
                    languageListAdapter.updatePos(position);
                }
            }
        });
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        recyclerView.setAdapter(languageListAdapter);

        btnChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedItem == -1) {
                    showToast(getResources().getString(R.string.please_select_lang));
                    return;
                }
                saveLanguage(selectedItem);
            }
        });

    }

    /**
     * Sends user_id plus a JSON array holding one language object. For example, id "2" with code
     * "en" is sent as [{"lang_id":"2","lang_code":"en"}]. The progress bar stays visible until
     * either callback runs.
     */
    private void saveLanguage(final int position) {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", Session.getUserId());
        params.put("languages", getSaveParams(position).toString());
        progressBar.setVisibility(View.VISIBLE);
        DataManager.getDataManager().saveUserLanguages(params, new RetrofitCallback<String>() {
            @Override
            public void onSuccess(String message) {
                progressBar.setVisibility(View.GONE);
                // The language code is stored in Session only after the server confirms, and it is
                // read from languagesArrayList at the same position that was saved.
                Session.setLanguage(languagesArrayList.get(position).getCode());

                if (!fromMenu)  {
                    Intent intent = new Intent(LanguageActivity.this, UserAgreementActivity.class);
                    // This activity is not finished on this path; CLEAR_TOP applies only if the
                    // target is already in the task.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("fromScreen", 21);
                    startActivity(intent);
                } else {
                    showToast(message);
                    finish();

                }

            }

            @Override
            public void onError(String message) {
                progressBar.setVisibility(View.GONE);
                showToast(message);
            }
        });
    }

    private void fetDatas() {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", Session.getUserId());
        progressBar.setVisibility(View.VISIBLE);
        DataManager.getDataManager().fetchLanguages(params, new RetrofitCallback<Languages>() {
            @Override
            public void onSuccess(Languages response) {
                progressBar.setVisibility(View.GONE);
                // A null or empty response shows the no-data text and also hides the Change
                // button, since nothing could be selected.
                if (response != null && response.getLanguagesArrayList().size() > 0) {
                    txtNoData.setVisibility(View.GONE);
                    languagesArrayList = response.getLanguagesArrayList();
                    // Overwrites any highlight chosen earlier with the server's flagged entry.
                    selectedItem = getSelectedItemPos();
                    languageListAdapter.update(languagesArrayList, selectedItem);
                } else {
                    txtNoData.setVisibility(View.VISIBLE);
                    btnChange.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(String message) {
                progressBar.setVisibility(View.GONE);
                showToast(message);

            }
        });
    }

    private JSONObject getObject(String id, String code) {
        JSONObject languageObj = new JSONObject();
        try {
            languageObj.put("lang_id", id);
            languageObj.put("lang_code", code);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return languageObj;
    }

    private JSONArray getSaveParams(int position) {
        JSONArray languagesList = new JSONArray();
        Languages languages = languagesArrayList.get(position);
        languagesList.put(getObject(languages.getId(), languages.getCode()));
        return languagesList;
    }

    /**
     * Returns the index of the first language whose selected flag is exactly "1", or -1 if none
     * is. The loop variable shadows the field, so the field is not changed here.
     */
    private int getSelectedItemPos() {
        for(int selectedItem = 0; selectedItem< languagesArrayList.size(); selectedItem++) {
            if (languagesArrayList.get(selectedItem).getSelected().contentEquals("1")) {
                Log.d("starhealthsocket", "language: " + languagesArrayList.get(selectedItem).getSelected());
                return  selectedItem;
            }
        }
        return -1;
    }

}
