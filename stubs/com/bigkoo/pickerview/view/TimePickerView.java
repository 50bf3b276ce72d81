// Stand-in for Android-PickerView's TimePickerView (com.bigkoo.pickerview.view), which no registry serves: a panel
// laid over the bottom of the screen (the builder's decor view, else the activity's content) with a cancel button,
// a title, a submit button and one platform NumberPicker per shown field (year, month, day, hour, minute, second),
// each kept inside the builder's date range. Submit hands the chosen date to the OnTimeSelectListener.
package com.bigkoo.pickerview.view;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;

import java.util.Calendar;

public class TimePickerView {

    private static final String[] UNITS = {"年", "月", "日", "时", "分", "秒"};

    private final TimePickerBuilder mBuilder;
    private final FrameLayout mRoot;
    private final NumberPicker[] mPickers = new NumberPicker[UNITS.length];
    /** Year, month (1 to 12), day, hour, minute, second. */
    private final int[] mValues;
    private final int[] mStart;
    private final int[] mEnd;

    public TimePickerView(TimePickerBuilder builder) {
        mBuilder = builder;
        mStart = builder.startDate != null ? fields(builder.startDate) : new int[]{1900, 1, 1, 0, 0, 0};
        mEnd = builder.endDate != null ? fields(builder.endDate) : new int[]{2100, 12, 31, 23, 59, 59};
        mValues = fields(Calendar.getInstance());

        android.content.Context context = builder.context;
        int pad = Math.round(12 * context.getResources().getDisplayMetrics().density);

        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        TextView cancel = button(builder.cancelText, builder.cancelColor, pad);
        cancel.setOnClickListener(v -> dismiss());
        TextView title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        title.setTextColor(builder.titleColor);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, builder.titleSize);
        TextView submit = button(builder.submitText, builder.submitColor, pad);
        submit.setOnClickListener(v -> {
            Calendar chosen = Calendar.getInstance();
            chosen.clear();
            chosen.set(mValues[0], mValues[1] - 1, mValues[2], mValues[3], mValues[4], mValues[5]);
            dismiss();
            mBuilder.listener.onTimeSelect(chosen.getTime(), null);
        });
        bar.addView(cancel);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(submit);

        LinearLayout wheels = new LinearLayout(context);
        wheels.setGravity(Gravity.CENTER);
        for (int i = 0; i < UNITS.length; i++) {
            NumberPicker picker = new NumberPicker(context);
            mPickers[i] = picker;
            if (!builder.type[i]) {
                continue;
            }
            final int field = i;
            if (builder.centerLabel) {
                picker.setFormatter(null);
            } else {
                picker.setFormatter(value -> value + UNITS[field]);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                picker.setTextColor(builder.textColorCenter);
                picker.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, builder.contentTextSize,
                        context.getResources().getDisplayMetrics()));
            }
            picker.setOnValueChangedListener((p, oldValue, newValue) -> {
                mValues[field] = newValue;
                refresh();
            });
            wheels.addView(picker, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            if (builder.centerLabel) {
                TextView unit = new TextView(context);
                unit.setText(UNITS[i]);
                unit.setTextColor(builder.textColorCenter);
                unit.setTextSize(TypedValue.COMPLEX_UNIT_SP, builder.contentTextSize);
                wheels.addView(unit);
            }
        }

        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(Color.WHITE);
        panel.setClickable(true);
        panel.addView(bar);
        panel.addView(wheels);

        mRoot = new FrameLayout(context);
        mRoot.setBackgroundColor(0x60000000);
        mRoot.setClickable(true);
        mRoot.setOnClickListener(v -> {
            if (mBuilder.outSideCancelable) {
                dismiss();
            }
        });
        mRoot.addView(panel, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        refresh();
    }

    public void setDate(Calendar date) {
        // A null date fails in fields here, unlike Android-PickerView, which falls back to the
        // current time when the date is null.
        System.arraycopy(fields(date), 0, mValues, 0, UNITS.length);
        refresh();
    }

    public void show() {
        if (mRoot.getParent() == null) {
            ViewGroup container = mBuilder.decorView != null
                    ? mBuilder.decorView
                    : ((Activity) mBuilder.context).findViewById(android.R.id.content);
            container.addView(mRoot, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public void dismiss() {
        if (mRoot.getParent() != null) {
            ((ViewGroup) mRoot.getParent()).removeView(mRoot);
        }
    }

    public boolean isShowing() {
        return mRoot.getParent() != null;
    }

    /** Keeps each field inside the range the fields before it allow, and shows the values. */
    private void refresh() {
        boolean atStart = true;
        boolean atEnd = true;
        for (int i = 0; i < UNITS.length; i++) {
            int min = atStart ? mStart[i] : (i == 1 || i == 2 ? 1 : 0);
            int max = atEnd ? mEnd[i] : maxOf(i);
            if (i == 2) {
                max = Math.min(max, daysInMonth());
            }
            mValues[i] = Math.max(min, Math.min(max, mValues[i]));
            atStart = atStart && mValues[i] == mStart[i];
            atEnd = atEnd && mValues[i] == mEnd[i];
            NumberPicker picker = mPickers[i];
            // The new range may lie wholly above or below the old one.
            if (min > picker.getMaxValue()) {
                picker.setMaxValue(max);
                picker.setMinValue(min);
            } else {
                picker.setMinValue(min);
                picker.setMaxValue(max);
            }
            picker.setValue(mValues[i]);
            picker.setWrapSelectorWheel(mBuilder.cyclic);
        }
    }

    /** The largest value of a field after the year, before the day is cut to the month's length. */
    private static int maxOf(int field) {
        switch (field) {
            case 1:
                return 12;
            case 2:
                return 31;
            case 3:
                return 23;
            default:
                return 59;
        }
    }

    private int daysInMonth() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(mValues[0], mValues[1] - 1, 1);
        return c.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    private TextView button(String text, int color, int pad) {
        TextView button = new TextView(mBuilder.context);
        button.setText(text);
        button.setTextColor(color);
        button.setPadding(pad, pad, pad, pad);
        return button;
    }

    private static int[] fields(Calendar c) {
        return new int[]{c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND)};
    }
}
