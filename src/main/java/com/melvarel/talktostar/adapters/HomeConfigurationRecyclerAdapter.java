/*
 * Lists screens as single-choice radio buttons for picking a home screen. The constructor
 * preselects the screen whose id matches Session.getHomeScreen(), falling back to index 0.
 * getSelectedScreen returns whatever the taps have chosen since.
 */
package com.melvarel.talktostar.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melvarel.talktostar.R;
import com.melvarel.talktostar.Sessions.Session;
import com.melvarel.talktostar.models.Screen;

import java.util.ArrayList;

public class HomeConfigurationRecyclerAdapter extends RecyclerView.Adapter<HomeConfigurationRecyclerAdapter.HomeConfigurationViewHolder> {
    /**
     * Index of the checked row, or -1 once the checked row is tapped again and nothing is checked.
     */
    private int mCheckedPostion;
    private ArrayList<Screen> screenArrayList;
    private Context context;

  private Screen selectedScreen;

    public HomeConfigurationRecyclerAdapter(ArrayList<Screen> screenArrayList, Context context) {
        this.screenArrayList = screenArrayList;
        this.context = context;
        mCheckedPostion=getSelectedScreenPosition();
        // On an empty list the fallback index 0 has no item, so selectedScreen stays null.
        if (!screenArrayList.isEmpty()) selectedScreen=screenArrayList.get(mCheckedPostion);
    }

    @NonNull
    @Override
    public HomeConfigurationViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int position) {
        View view=LayoutInflater.from(context).inflate(R.layout.list_item_home_configuration,viewGroup,false);
        return new HomeConfigurationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull HomeConfigurationViewHolder holder, int position) {

        holder.checkBox.setText(screenArrayList.get(position).getName());

        if (position==mCheckedPostion){
            holder.checkBox.setChecked(true);
            // selectedScreen is first set in the constructor and is set again here when the
            // checked row is bound.
            selectedScreen=screenArrayList.get(position);
        } else
              holder.checkBox.setChecked(false);

        holder.checkBox.setOnClickListener(view -> {

            // Tapping the checked row unchecks it but leaves the first screen as the selection, so
            // getSelectedScreen does not return null after that on a non-empty list.
            if (position==mCheckedPostion) {
                holder.checkBox.setChecked(false);
                mCheckedPostion = -1;

                selectedScreen=screenArrayList.get(0);
            }
            else {
                mCheckedPostion = position;
                selectedScreen=screenArrayList.get(position);

                // Redrawing every row unchecks the previously checked radio button, which only the
                // bind step can do.
                notifyDataSetChanged();
            }
        });

    }

    /**
     * Linear search returning the first screen whose id equals the session home screen, or 0 when
     * none does; every getId() must be non-null.
     */
    private int getSelectedScreenPosition() {

        for (int i = 0; i < screenArrayList.size(); i++) {
            if (screenArrayList.get(i).getId().equals(Session.getHomeScreen())){
                return i;
            }
        }
        return 0;
    }

    public Screen getSelectedScreen(){
        return selectedScreen;
    }

    @Override
    public int getItemCount() {
        return screenArrayList.size();
    }

    class HomeConfigurationViewHolder extends RecyclerView.ViewHolder{

        RadioButton checkBox;
        public HomeConfigurationViewHolder(@NonNull View itemView) {
            super(itemView);

            checkBox = itemView.findViewById(R.id.radio_Screen);
        }
    }
}
