/*
 * Backs a spinner with a list of SpinnerPreset items, showing each item's getName() in the txtView
 * of view_spinner_item for both the closed spinner and its dropdown rows. Both view methods reuse
 * a recycled row when one is passed and inflate a new one otherwise.
 */
package com.melvarel.talktostar.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.melvarel.talktostar.R;
import com.melvarel.talktostar.models.SpinnerPreset;

import java.util.List;

public class CustomSpinnerAdapter<T extends SpinnerPreset> extends ArrayAdapter<T> {

    private Context context;
    private List<T> spinnerDatas;


    public CustomSpinnerAdapter(Context context, List<T> spinnerDatas) {
        // The layout id given to ArrayAdapter here is not the one inflated by getView and
        // getDropDownView below, which use view_spinner_item.
        super(context, R.layout.spinner_item, spinnerDatas);
        this.context = context;
        this.spinnerDatas = spinnerDatas;
    }

    @Override
    public int getCount() {
        // Count and items come from the list passed in; position must be below its size or get
        // throws IndexOutOfBoundsException.
        return spinnerDatas.size();
    }

    @Override
    public T getItem(int position) {
        return spinnerDatas.get(position);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            convertView = layoutInflater.inflate(R.layout.view_spinner_item, null);
        }
        TextView textView = convertView.findViewById(R.id.txtView);
        textView.setText(spinnerDatas.get(position).getName());

        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            convertView = layoutInflater.inflate(R.layout.view_spinner_item, null);
        }
        TextView textView = convertView.findViewById(R.id.txtView);
        textView.setText(spinnerDatas.get(position).getName());

        return convertView;
    }

}
