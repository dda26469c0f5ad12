/*
 * Shows a list of Vital records as list_item_vital rows and reports taps on them to the
 * HomeAdapterEvent passed to the constructor. The inherited adapter gets the row layout from
 * getLayoutId and builds each holder with createViewHolder. HomeViewHolder.setItem picks the row's
 * look by comparing the vital's title with string resources. EHR rows show a report image decoded
 * from a file path. Pulse-oximeter rows show pulse and SpO2 with a play/pause toggle. Every other
 * row shows a single value; pressure rows also get a pulse-rate line, and BMI rows get a category
 * icon.
 */
package com.melvarel.talktostar.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.melvarel.talktostar.R;
import com.melvarel.talktostar.Widgets.TouchImageView;
import com.melvarel.talktostar.models.Vital;
import com.melvarel.talktostar.models.VitalResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

public class HomeRecyclerAdapter extends BaseRecyclerAdapter<Vital> {

    /**
     * Receives every tap the rows handle. It is only dereferenced inside click listeners, so it
     * must be non-null by the time a row is tapped.
     */
    private HomeAdapterEvent event;

    public HomeRecyclerAdapter(ArrayList<Vital> vitals, Context mContext, HomeAdapterEvent event) {
        super(vitals, mContext);

        this.event = event;
    }

    @Override
    public int getLayoutId() {
        return R.layout.list_item_vital;
    }

    @Override
    public RecyclerViewHolder createViewHolder(View itemView) {
        return new HomeViewHolder(itemView);
    }

    public void update(final ArrayList<VitalResponse> vitalResponses, Context mContext) {
    }

    /**
     * Each position argument is the bind-time position captured in setItem, not a value re-read
     * when the tap happens.
     */
    public interface HomeAdapterEvent {

        void onANDBPClick();

        void onEHRClick();

        void onCardReaderImageClick(int position);

        void onAddVitals(int position);

        void onPlayImageClick(int position);

        void onRefreshClick(int position);
    }


    private class HomeViewHolder extends RecyclerViewHolder<Vital> {

        TextView title, value, unit;
        ImageView image_bmi, vitalImage, selectImage, playImage, ehrReportImage;
        RelativeLayout imageLayout;
        LinearLayout pulseLayout;
        TextView pulse, spo2, pulse_rate;
        ImageButton addVitalButton;

        public HomeViewHolder(View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.text_title);
            value = itemView.findViewById(R.id.text_value);
            unit = itemView.findViewById(R.id.text_unit);
            vitalImage = itemView.findViewById(R.id.image_vital);
            pulseLayout = itemView.findViewById(R.id.layout_pulse);
            pulse = itemView.findViewById(R.id.text_pulse_value);
            spo2 = itemView.findViewById(R.id.text_spo2_value);
            selectImage = itemView.findViewById(R.id.image_select);
            playImage = itemView.findViewById(R.id.image_play);
            pulse_rate = itemView.findViewById(R.id.text_pulse_rate);
            ehrReportImage = itemView.findViewById(R.id.image_ehrReport);
            imageLayout = itemView.findViewById(R.id.layout_image);
            image_bmi = itemView.findViewById(R.id.image_bmi);
            addVitalButton = itemView.findViewById(R.id.addVitalButton);
        }

        @Override
        public void setItem(Vital vital, int position) {

            // Alternates the icon background by row parity: rows 0, 2, 4 use vital_image_bg and
            // rows 1, 3, 5 use vital_image_bg2.
            imageLayout.setBackgroundColor(ContextCompat.getColor(mContext, position % 2 == 0 ? R.color.vital_image_bg : R.color.vital_image_bg2));

            selectImage.setVisibility(vital.isSelected() ? View.VISIBLE : View.GONE);
            itemView.setBackgroundColor(vital.isSelected() ? mContext.getResources().getColor(R.color.transparent_dark) : mContext.getResources().getColor(R.color.white));
            // The pulse-rate line is visible only on pressure rows; its text is filled in the last
            // branch below.
            pulse_rate.setVisibility(vital.getTitle().equals(mContext.getResources().getString(R.string.pressure))? View.VISIBLE: View.GONE);
            image_bmi.setVisibility(vital.getTitle().equals(mContext.getResources().getString(R.string.bmi)) ? View.VISIBLE : View.GONE);
            // The pressure row's icon opens the blood-pressure device.
            vitalImage.setOnClickListener(vital.getTitle().equals(mContext.getResources().getString(R.string.pressure)) ? v -> event.onANDBPClick() : null);
            // Cleared first because holders are reused; without this, a holder that once showed
            // the EHR row would keep opening EHR for whatever vital it shows next.
            unit.setOnClickListener(null);

            // The three branches below each set value, pulseLayout, playImage and ehrReportImage,
            // so a recycled holder never keeps visibility from its previous vital.
            if (vital.getTitle().equals(mContext.getResources().getString(R.string.ehr))) {

                unit.setOnClickListener(v -> event.onEHRClick());

                ehrReportImage.setVisibility(View.GONE);
                pulseLayout.setVisibility(View.GONE);
                playImage.setVisibility(View.GONE);
                value.setVisibility(View.VISIBLE);
                // EHR rows show no numeric value, but the view stays visible with empty text.
                value.setText("");

                // With an empty path the report image stays hidden, because it was set to GONE
                // above.
                if (!TextUtils.isEmpty(vital.getImgFilePath())) {

                    File recordFile = new File(vital.getImgFilePath());

                    try (FileInputStream fis = new FileInputStream(recordFile)) {

                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // RGB_565 stores 2 bytes per pixel instead of ARGB_8888's 4 and drops
                        // alpha, which halves the memory a large report scan needs.
                        options.inPreferredConfig = Bitmap.Config.RGB_565;
                        Bitmap bitmap = BitmapFactory.decodeStream(fis, null, options);

                        // decodeStream returns null when the bytes are not an image; the view then
                        // keeps its current drawable but is still made visible and tappable.
                        if (bitmap != null)
                            ehrReportImage.setImageBitmap(bitmap);

                        // The popup reopens and decodes the file again on every tap instead of
                        // reusing this bitmap.
                        ehrReportImage.setOnClickListener(v -> showPopupRecordFile(recordFile));
                        ehrReportImage.setVisibility(View.VISIBLE);
                    } catch (IOException e) {
                        // A missing file leaves the report image hidden. Title, unit, icon and
                        // the add button are still set below.
                    }
                }
            } else if (vital.getTitle().equals(mContext.getResources().getString(R.string.pulse_oximeter))) {

                value.setVisibility(View.GONE);
                pulseLayout.setVisibility(View.VISIBLE);
                playImage.setVisibility(View.VISIBLE);

                pulse.setText(vital.getValue());
                // Appends a percent sign, so an SpO2 value of 97 is shown as "97%".
                spo2.setText(vital.getSPO2Value() + "%");
                // The icon only reflects the model's playing flag; this row never toggles it, it
                // just reports the tap position.
                playImage.setImageResource(vital.isPlaying() ? R.drawable.pause : R.drawable.play);
                ehrReportImage.setVisibility(View.GONE);

                playImage.setOnClickListener(v -> event.onPlayImageClick(position));

            } else {

                if (vital.getTitle().equals(mContext.getResources().getString(R.string.pressure))) {

                    // An empty pulse rate shows as zero, so the line reads as the pulse label
                    // followed by "0 BPM"; a value of 72 gives the label followed by "72 BPM".
                    String pulse = TextUtils.isEmpty(vital.getPulseRateValue())? "0" : vital.getPulseRateValue();
                    pulse_rate.setText(mContext.getResources().getString(R.string.pulse)+" "+pulse+" BPM");
                } else {
                    // Non-pressure rows still get a "0 BPM" text, although their pulse-rate line
                    // is hidden.
                    pulse_rate.setText(mContext.getResources().getString(R.string.pulse)+" 0 BPM");
                }


                value.setVisibility(View.VISIBLE);
                pulseLayout.setVisibility(View.GONE);
                playImage.setVisibility(View.GONE);
                ehrReportImage.setVisibility(View.GONE);

                value.setText(vital.getValue());
            }

            if (vital.getTitle().equals(mContext.getResources().getString(R.string.bmi))){

                // An exact "0.0" string means no reading and clears the icon. Any other value must
                // parse as a double, or parseDouble throws. A value of 17.9 gives underweight,
                // 18.5 through 25 inclusive gives normal, and 25.1 gives overweight.
                if (vital.getValue().contentEquals("0.0")) {
                    image_bmi.setImageResource(android.R.color.transparent);
                } else if (Double.parseDouble(vital.getValue()) < 18.5) {
                    image_bmi.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_underweight_bmi));
                } else if (18.5 <= Double.parseDouble(vital.getValue()) && Double.parseDouble(vital.getValue()) <= 25) {
                    image_bmi.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_normal_bmi));
                } else {
                    image_bmi.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_overweight_bmi));
                }
            }

            // These run for every branch, including an EHR row whose file failed to open.
            title.setText(vital.getTitle());
            unit.setText(vital.getUnit());
            vitalImage.setImageResource(vital.getImgSrc());

            addVitalButton.setOnClickListener(v -> event.onAddVitals(position));
        }

        /**
         * Shows the dialog before loading the image, so if the file cannot be opened the dialog
         * stays up with an empty TouchImageView. A null decode is passed straight to
         * setImageBitmap.
         */
        private void showPopupRecordFile(File recordFile) {

            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View dialogView = inflater.inflate(R.layout.popup_record_item, null);
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mContext);
            dialogBuilder.setView(dialogView);
            AlertDialog alert = dialogBuilder.create();
            alert.show();

            TouchImageView imageView = dialogView.findViewById(R.id.itemImageView);

            try (FileInputStream fis = new FileInputStream(recordFile)) {

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                Bitmap bitmap = BitmapFactory.decodeStream(fis, null, options);

                imageView.setImageBitmap(bitmap);
            } catch (IOException e) {
            }
        }
    }
}
