/*
 * Lists languages as cards and highlights the card whose position equals selectedItem. The caller
 * drives selection. A tap tints that card at once and reports its position through
 * LanguageEventListener, and the caller then calls updatePos or update so every row rebinds with
 * the new highlight.
 */
package com.melvarel.talktostar.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.melvarel.talktostar.R;
import com.melvarel.talktostar.models.Languages;

import java.util.ArrayList;

public class LanguageListAdapter extends RecyclerView.Adapter<LanguageListAdapter.OrganizationHolder> {
    private Context context;
    private ArrayList<Languages> languagesArrayList;
    private LanguageEventListener eventListener;
    /**
     * -1 matches no position, so no card is highlighted. The constructor always overwrites it with
     * the caller's value.
     */
    private int selectedItem = -1;

    public LanguageListAdapter(Context context, int selectedItem, ArrayList<Languages> languagesArrayList, LanguageEventListener eventListener) {
        this.context = context;
        this.languagesArrayList = languagesArrayList;
        this.eventListener = eventListener;
        this.selectedItem = selectedItem;
    }

    public void updatePos(int position){
        selectedItem = position;
        // A full rebind is used because both the previously and the newly selected rows change
        // colour.
        notifyDataSetChanged();
    }

    public void update(ArrayList<Languages> languagesArrayList, int pos) {
        this.languagesArrayList = languagesArrayList;
        this.selectedItem = pos;
        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        return languagesArrayList.size();
    }

    @Override
    public OrganizationHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_languages, parent, false);
        return new OrganizationHolder(view);
    }

    @Override
    public void onBindViewHolder(OrganizationHolder holder, final int position) {
        // Both branches set a colour so that a recycled card which was highlighted goes back to
        // white.
        if(selectedItem==position){
            holder.cardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.sky_light));
        }else{
            holder.cardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.white));
        }
        holder.txtTitle.setText(languagesArrayList.get(position).getName());
        holder.cardView.setOnClickListener(view -> {
            // The tint is applied immediately as feedback, and the previously highlighted card
            // stays tinted until the caller pushes the new selection back.
            holder.cardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.sky_light));
            eventListener.onLanguageTapped(position);
        });
    }

    public class OrganizationHolder extends RecyclerView.ViewHolder {
        private TextView txtTitle;
        private CardView cardView;
        public OrganizationHolder(View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.cardView);
            txtTitle = itemView.findViewById(R.id.txtTitle);
        }
    }

    public interface LanguageEventListener {
        public void onLanguageTapped(int position);
    }
}
