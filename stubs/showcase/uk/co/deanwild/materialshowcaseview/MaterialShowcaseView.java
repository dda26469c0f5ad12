// Stand-in for uk.co.deanwild.materialshowcaseview.MaterialShowcaseView (and its Builder), which is not
// served here: a small overlay that dims the screen around a target view and shows a tip with a dismiss text.
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MaterialShowcaseView extends FrameLayout {

    private View target;
    private final LinearLayout tipLayout;
    private final TextView contentText;
    private final TextView dismissText;
    private final Rect targetRect = new Rect();

    public MaterialShowcaseView(Context context) {
        super(context);
        setWillNotDraw(false);
        // Takes every touch, so the screen below cannot be used until the tip is dismissed.
        setClickable(true);

        tipLayout = new LinearLayout(context);
        tipLayout.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (24 * getResources().getDisplayMetrics().density);
        tipLayout.setPadding(padding, padding, padding, padding);
        contentText = new TextView(context);
        contentText.setTextColor(Color.WHITE);
        tipLayout.addView(contentText);
        dismissText = new TextView(context);
        dismissText.setTextColor(Color.WHITE);
        dismissText.setAllCaps(true);
        dismissText.setPadding(0, padding, 0, 0);
        dismissText.setOnClickListener(v -> ((ViewGroup) getParent()).removeView(this));
        tipLayout.addView(dismissText);
        addView(tipLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The target's place relative to this overlay, which covers the window.
        int[] overlay = new int[2];
        int[] place = new int[2];
        getLocationInWindow(overlay);
        target.getLocationInWindow(place);
        targetRect.set(place[0] - overlay[0], place[1] - overlay[1],
                place[0] - overlay[0] + target.getWidth(), place[1] - overlay[1] + target.getHeight());
        // The tip goes below a target in the upper half of the screen, above one in the lower half.
        if (targetRect.centerY() < getHeight() / 2) {
            tipLayout.setTranslationY(targetRect.bottom);
        } else {
            tipLayout.setTranslationY(targetRect.top - tipLayout.getHeight());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.clipOutRect(targetRect);
        canvas.drawColor(0xDD000000);
        canvas.restore();
    }

    public static class Builder {

        private final Activity activity;
        private final MaterialShowcaseView showcaseView;

        public Builder(Activity activity) {
            this.activity = activity;
            showcaseView = new MaterialShowcaseView(activity);
        }

        public Builder setTarget(View target) {
            showcaseView.target = target;
            return this;
        }

        public Builder setDismissText(CharSequence text) {
            showcaseView.dismissText.setText(text);
            return this;
        }

        public Builder setContentText(CharSequence text) {
            showcaseView.contentText.setText(text);
            return this;
        }

        /**
         * Lays the tip over the activity's window until its dismiss text is tapped.
         */
        public MaterialShowcaseView show() {
            ((ViewGroup) activity.getWindow().getDecorView()).addView(showcaseView,
                    new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.TOP));
            return showcaseView;
        }
    }
}
