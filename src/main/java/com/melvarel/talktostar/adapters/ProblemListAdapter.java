/*
 * Supplies rows for a ListView-style BaseAdapter that lists ICD code entries, each with ICD-10-CM,
 * ICD-9-CM and SCT concept labels plus a title. isDeleteVisible switches between two modes: a
 * delete button alone, or a checkbox plus a favourites icon. A row's checkbox is checked when its
 * id appears in currentIcdCodeList. Each tap goes to ClickListener with the row position, and the
 * adapter never changes either list itself. update replaces data without notifying, so the list
 * redraws only when the caller notifies it.
 */
package com.melvarel.talktostar.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvarel.talktostar.R;
import com.melvarel.talktostar.models.ICDCode;

import java.util.ArrayList;

public class ProblemListAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * The empty initial list is always replaced by the constructor argument.
     */
    private ArrayList<ICDCode> data = new ArrayList<>();
    /**
     * Selected entries, compared by id; held by reference, so changes made by the caller show up
     * on the next getView.
     */
    private ArrayList<ICDCode> currentIcdCodeList = new ArrayList<>();
    private ClickListener clickListener;
    private boolean isDeleteVisible;

    public ProblemListAdapter(Context context,
                              boolean isDeleteVisible,
                              ArrayList<ICDCode> newData,
                              ArrayList<ICDCode> currentIcdCodeList,
                              ClickListener clickListener) {

        mContext = context;
        data = newData;
        this.clickListener = clickListener;
        this.isDeleteVisible = isDeleteVisible;
        this.currentIcdCodeList = currentIcdCodeList;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so item ids cannot tell rows apart.
        return 0;
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(final int position,
                        View view,
                        ViewGroup parent) {

        // A new holder is built and every view is looked up again on each call; only the inflated
        // row view is reused.
        final ViewHolder holder = new ViewHolder();
        final LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflates only when ListView has no recycled row to pass in.
        if (view == null) {
            view = inflater.inflate(R.layout.list_item_icd_problem_search, parent, false);
        }

        holder.layout_icd_item = view.findViewById(R.id.layout_icd_item);
        holder.textICD9Code = view.findViewById(R.id.text_icd_9_code);
        holder.textICD10Code = view.findViewById(R.id.text_icd_10_code);
        holder.textSnoMedCode = view.findViewById(R.id.text_sct_concept_id);
        holder.textTitle = view.findViewById(R.id.text_title);
        holder.checkUser = view.findViewById(R.id.check_invite);
        holder.imageFavourites = view.findViewById(R.id.imageFavourites);
        holder.deleteBtn = view.findViewById(R.id.deleteButton);
        // Delete mode shows only the delete button; selection mode shows the checkbox and the
        // favourites icon.
        holder.deleteBtn.setVisibility(isDeleteVisible ? View.VISIBLE : View.GONE);
        holder.checkUser.setVisibility(isDeleteVisible ? View.GONE: View.VISIBLE);
        holder.imageFavourites.setVisibility(isDeleteVisible ? View.GONE : View.VISIBLE);
        final ICDCode item = data.get(position);

        // Each label joins a fixed prefix with the raw value, so a null value is printed as
        // "null".
        String icd10Text = "ICD-10-CM: " + item.getCodeICD10CM();
        String snomedText = "SCT CONCEPT ID: " + item.getSctConceptId();

        holder.textICD10Code.setText(icd10Text);
        holder.textSnoMedCode.setText(snomedText);
        holder.textICD9Code.setText("ICD-9-CM: " + data.get(position).getKndgCode());
        holder.textTitle.setText(item.getTitle());
        holder.checkUser.setChecked(searchInSelectedList(item));

        // Bind-time snapshot: both the row tap and the checkbox tap report the state as it was
        // drawn, even after the click toggles the box.
        final boolean checkStatus = holder.checkUser.isChecked();

        holder.layout_icd_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                clickListener.onProblemItemTapped(position, checkStatus);
            }
        });

        holder.checkUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                clickListener.onCheckButtonTapped(position, checkStatus);
            }
        });

        holder.imageFavourites.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                clickListener.onFavouriteButtonTapped(position);
            }
        });

        holder.deleteBtn.setOnClickListener(view1 -> clickListener.onDeleteButtonTapped(position));

        return view;
    }

    /**
     * Linear scan by id with contentEquals, which costs one pass over the selected list per row
     * drawn. Both ids must be non-null, and an empty selection list returns false.
     */
    private boolean searchInSelectedList(ICDCode icdCode) {
        for (int i = 0; i < currentIcdCodeList.size(); i++) {
            if (currentIcdCodeList.get(i).getId().contentEquals(icdCode.getId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Does not call notifyDataSetChanged.
     */
    public void update(ArrayList<ICDCode> mItems) {
        this.data = mItems;
    }

    static class ViewHolder {
        LinearLayout layout_icd_item;
        TextView textICD10Code;
        TextView textICD9Code;
        TextView textSnoMedCode;
        TextView textTitle;
        CheckBox checkUser;
        ImageButton deleteBtn;
        ImageView imageFavourites;
    }

    /**
     * Positions passed to these callbacks index the current data list.
     */
    public interface ClickListener {
        void onProblemItemTapped(int position, boolean checkStatus);

        void onCheckButtonTapped(int position, boolean checkStatus);

        void onFavouriteButtonTapped(int position);

        void onDeleteButtonTapped(int position);
    }
}
