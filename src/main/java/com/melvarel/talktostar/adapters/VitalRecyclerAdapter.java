/*
 * Binds a list of vital readings to list_item_vital rows, one row per VitalResponse.
 * onBindViewHolder picks the row's shading by position parity and chooses between two layouts: an
 * image-report layout for an empty id, or a plain value layout otherwise. It adds a band icon for
 * id "17", sets the title through getVitalName, sets the unit, and wires the add button to the
 * VitalAdapterEvent callback with the row position. The list is held by reference and swapped
 * whole through update.
 */
package com.melvarel.talktostar.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.melvarel.talktostar.R;
import com.melvarel.talktostar.models.VitalResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

public class VitalRecyclerAdapter extends RecyclerView.Adapter<VitalRecyclerAdapter.VitalHolder> {
    private Context context;
    /**
     * Held by reference, not copied, and must be non-null because getItemCount reads its size.
     */
    private ArrayList<VitalResponse> vitalsArray;

    /**
     * Receives the row position when a row's add button is tapped; the click handler calls it
     * without a null check.
     */
    private VitalAdapterEvent adapterEvent;


    /**
     * Callback to the host; pos is the adapter position captured when that row was last bound.
     */
    public interface VitalAdapterEvent {
        public void onAddVitals(int pos);
    }

    /**
     * Caches a row's views once per inflated row so binding does no lookups; holders are reused
     * across rows, so binding sets visibility on the views that vary by row.
     */
    public class VitalHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView value;
        TextView unit;
        ImageView vitalImage, image_bmi;
        LinearLayout pulseLayout;
        TextView pulse, spo2, pulse_rate;
        ImageView selectImage, ehrReportImage, addVitalButton;
        ImageView playImage;

        RelativeLayout imageLayout;


        public VitalHolder(View view) {
            super(view);
            title = view.findViewById(R.id.text_title);
            value = view.findViewById(R.id.text_value);
            unit = view.findViewById(R.id.text_unit);
            vitalImage = view.findViewById(R.id.image_vital);
            pulseLayout = view.findViewById(R.id.layout_pulse);
            pulse = view.findViewById(R.id.text_pulse_value);
            spo2 = view.findViewById(R.id.text_spo2_value);
            selectImage = view.findViewById(R.id.image_select);
            playImage = view.findViewById(R.id.image_play);
            pulse_rate = view.findViewById(R.id.text_pulse_rate);
            ehrReportImage = view.findViewById(R.id.image_ehrReport);
            imageLayout = view.findViewById(R.id.layout_image);
            image_bmi = view.findViewById(R.id.image_bmi);
            addVitalButton = view.findViewById(R.id.addVitalButton);
        }
    }

    public VitalRecyclerAdapter(ArrayList<VitalResponse> list,
                                Context context, VitalAdapterEvent adapterEvent) {
        this.context = context;
        vitalsArray = list;
        this.adapterEvent = adapterEvent;
    }

    /**
     * Swaps in a new list and invalidates every row, so each visible row rebinds and its click
     * handler captures a fresh position.
     */
    public void update(ArrayList<VitalResponse> list) {
        vitalsArray = list;
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return vitalsArray.size();
    }

    @Override
    public VitalHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_vital, parent, false);
        return new VitalHolder(view);
    }

    @Override
    public void onBindViewHolder(VitalHolder holder, int position) {
        final VitalResponse vitalResponse = vitalsArray.get(position);
        // Alternates row shading: positions 0, 2, 4 use vital_image_bg and 1, 3, 5 use
        // vital_image_bg2.
        if (position % 2 == 0) {
            holder.imageLayout.setBackgroundColor(
                    ContextCompat.getColor(context, R.color.vital_image_bg));
        } else {
            holder.imageLayout.setBackgroundColor(
                    ContextCompat.getColor(context, R.color.vital_image_bg2));
        }
        // Holders are recycled, so shared views get their visibility set on every bind rather than
        // keeping the state of the row shown before.
        holder.pulse_rate.setVisibility(View.GONE);
        // Only the row whose id is "17", titled with the bmi string by getVitalName, shows the
        // band icon, and that same row hides the add button; the two visibilities are always
        // opposite.
        holder.image_bmi.setVisibility(vitalResponse.getId().equals("17") ? View.VISIBLE : View.GONE);
        holder.addVitalButton.setVisibility(vitalResponse.getId().equals("17") ? View.GONE : View.VISIBLE);
        // A row with an empty id shows a blank value and tries to load a report image from a local
        // file path instead of showing a reading.
        if (vitalResponse.getId().equals("")) {
            holder.ehrReportImage.setVisibility(View.GONE);
            holder.pulseLayout.setVisibility(View.GONE);
            holder.playImage.setVisibility(View.GONE);
            holder.value.setVisibility(View.VISIBLE);
            holder.value.setText("");
            if (!TextUtils.isEmpty(vitalResponse.getImgFilePath())) {
                File imgFile = new File(vitalResponse.getImgFilePath());
                try (FileInputStream fis = new FileInputStream(imgFile)) {
                    BitmapFactory.Options opt = new BitmapFactory.Options();
                    // RGB_565 stores 2 bytes per pixel instead of ARGB_8888's 4 and drops alpha,
                    // halving the decoded bitmap's memory.
                    opt.inPreferredConfig = Bitmap.Config.RGB_565;
                    Bitmap bitmap = BitmapFactory.decodeStream(fis, null, opt);
                    // decodeStream returns null when the file does not decode as an image; the
                    // view then keeps whatever image it had.
                    if (bitmap != null)
                        holder.ehrReportImage.setImageBitmap(bitmap);

                    holder.ehrReportImage.setOnClickListener(v -> {
                    });
                } catch (IOException e) {
                    // Unreadable file: the row binds without a report image.
                }
            }

        } else {
            // Every non-empty id shows its reading as plain text, with the pulse, play and report
            // views hidden.
            holder.value.setVisibility(View.VISIBLE);
            holder.pulseLayout.setVisibility(View.GONE);
            holder.playImage.setVisibility(View.GONE);
            holder.ehrReportImage.setVisibility(View.GONE);
            holder.value.setText(vitalResponse.getVital_value());
        }


        // The value must parse as a double here. Worked cases: exactly "0.0" clears the icon;
        // "17.2" is below 18.5 and shows underweight; "18.5" and "25" both fall in the inclusive
        // normal band; "25.1" shows overweight. "0" is not the string "0.0", so it parses to 0 and
        // shows underweight.
        if (vitalResponse.getId().equals("17") && vitalResponse.getVital_value() != null) {
            if (vitalResponse.getVital_value().contentEquals("0.0")) {
                holder.image_bmi.setImageResource(android.R.color.transparent);
            } else {
                if (Double.parseDouble(vitalResponse.getVital_value()) < 18.5) {
                    holder.image_bmi.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_underweight_bmi));
                } else if ((18.5 <= Double.parseDouble(vitalResponse.getVital_value())
                        && Double.parseDouble(vitalResponse.getVital_value()) <= 25)) {
                    holder.image_bmi.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_normal_bmi));
                } else {
                    holder.image_bmi.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_overweight_bmi));

                }
            }

        }

        // Ids missing from getVitalName's table get an empty title.
        holder.title.setText(getVitalName(vitalResponse.getId()));
        // For id "9" (the temperature title), "F" is shown whenever any converted unit is present,
        // whatever that unit says; a null converted unit blanks the unit for every id.
        if (vitalResponse.getConvertUnit() != null) {
            if (vitalResponse.getId().contentEquals("9"))
                holder.unit.setText("F");
            else
                holder.unit.setText(vitalResponse.getConvertUnit());
        } else {
            holder.unit.setText("");
        }

        // The lambda captures the bind-time position, which stays correct as long as list changes
        // go through update, since that rebinds all rows.
        holder.addVitalButton.setOnClickListener(v -> {
            adapterEvent.onAddVitals(position);

        });

        // With no icon path, no image load is started.
        if (vitalResponse.getIcon_path() != null)
            Glide.with(context).load(vitalResponse.getIcon_path()).into(holder.vitalImage);
    }


    /**
     * Maps a vital id string to its localized title by exact string match, so "07" or " 7" fall
     * through to the empty default.
     */
    private String getVitalName(String id) {
        switch (id) {
            case "7":
                return context.getResources().getString(R.string.pulse);
            case "9":
                return context.getResources().getString(R.string.temperature);
            case "8":
                return context.getResources().getString(R.string.respiration);
            case "4":
                return context.getResources().getString(R.string.height);
            case "2":
                return context.getResources().getString(R.string.weight);
            case "12":
                return context.getResources().getString(R.string.oxygen_saturation);
            case "5":
                return context.getResources().getString(R.string.pressure);
            case "17":
                return context.getResources().getString(R.string.bmi);
            case "30":
                return context.getResources().getString(R.string.glucose);

            default:
                return "";

        }
    }
}
