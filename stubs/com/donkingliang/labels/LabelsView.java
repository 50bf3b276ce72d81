// Stand-in for LabelsView (com.donkingliang.labels), which no registry serves: a view that lays out one TextView
// per label, left to right, wrapping into rows, and lets labels be selected. Selection follows the framework
// attribute android:choiceMode (none, singleChoice, multipleChoice; singleChoice when absent); android:textColor
// and android:textSize style the labels.
package com.donkingliang.labels;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds one TextView per item in setLabels and keeps each item's data in mDatas at the same index
 * as its child view. Selection lives only in each child's selected flag, and
 * updateSelectLabelDatas copies the selected children's data into selectLabelDatas after every
 * change. onMeasure and onLayout wrap rows by the same rule, so the heights they compute agree.
 */
public class LabelsView extends ViewGroup {

    public interface LabelTextProvider<T> {
        CharSequence getLabelText(TextView label, int position, T data);
    }

    public interface OnLabelClickListener {
        void onLabelClick(TextView label, Object data, int position);
    }

    private static final int[] ATTRS = {android.R.attr.choiceMode, android.R.attr.textColor, android.R.attr.textSize};

    private final int mChoiceMode;
    private final ColorStateList mTextColor;
    private final float mTextSize;
    private final int mSpace;
    private final List<Object> mDatas = new ArrayList<>();
    /** The data of the selected labels, in label order, kept current (Kotlin callers read it as a property). */
    public final List<Object> selectLabelDatas = new ArrayList<>();
    private OnLabelClickListener mOnLabelClickListener;

    public LabelsView(Context context) {
        this(context, null);
    }

    public LabelsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LabelsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, ATTRS, defStyleAttr, 0);
        mChoiceMode = a.getInt(0, AbsListView.CHOICE_MODE_SINGLE);
        mTextColor = a.getColorStateList(1);
        mTextSize = a.getDimension(2, TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, 14, context.getResources().getDisplayMetrics()));
        a.recycle();
        // One fixed gap of 8 dp is used both between labels in a row and between rows. The library
        // instead takes these from its word-margin and line-margin settings.
        mSpace = Math.round(8 * density);
    }

    public void setLabels(List<String> labels) {
        setLabels(labels, (label, position, data) -> data);
    }

    public <T> void setLabels(List<? extends T> labels, LabelTextProvider<T> provider) {
        removeAllViews();
        mDatas.clear();
        selectLabelDatas.clear();
        if (labels == null) {
            return;
        }
        int padH = Math.round(10 * getResources().getDisplayMetrics().density);
        int padV = Math.round(5 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < labels.size(); i++) {
            T data = labels.get(i);
            TextView label = new TextView(getContext());
            label.setGravity(Gravity.CENTER);
            label.setPadding(padH, padV, padH, padV);
            label.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
            if (mTextColor != null) {
                label.setTextColor(mTextColor);
            }
            mDatas.add(data);
            label.setText(provider.getLabelText(label, i, data));
            final int position = i;
            label.setOnClickListener(v -> onLabelClicked((TextView) v, position));
            addView(label);
        }
        // The provider may have selected labels.
        updateSelectLabelDatas();
    }

    /** The text of each label. */
    public List<String> getLabels() {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            texts.add(((TextView) getChildAt(i)).getText().toString());
        }
        return texts;
    }

    /** Selects the labels at these positions and clears the others. */
    public void setSelects(int... positions) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(false);
        }
        if (mChoiceMode == AbsListView.CHOICE_MODE_NONE) {
            return;
        }
        for (int position : positions) {
            if (position >= 0 && position < getChildCount()) {
                getChildAt(position).setSelected(true);
                if (mChoiceMode == AbsListView.CHOICE_MODE_SINGLE) {
                    break;
                }
            }
        }
        updateSelectLabelDatas();
    }

    /** The data of the selected labels, in label order. */
    @SuppressWarnings("unchecked")
    public <T> List<T> getSelectLabelDatas() {
        updateSelectLabelDatas();
        return new ArrayList<>((List<T>) selectLabelDatas);
    }

    private void updateSelectLabelDatas() {
        selectLabelDatas.clear();
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).isSelected()) {
                selectLabelDatas.add(mDatas.get(i));
            }
        }
    }

    public void setOnLabelClickListener(OnLabelClickListener listener) {
        mOnLabelClickListener = listener;
    }

    private void onLabelClicked(TextView label, int position) {
        if (mChoiceMode == AbsListView.CHOICE_MODE_SINGLE) {
            setSelects(position);
        } else if (mChoiceMode == AbsListView.CHOICE_MODE_MULTIPLE) {
            label.setSelected(!label.isSelected());
            updateSelectLabelDatas();
        }
        if (mOnLabelClickListener != null) {
            mOnLabelClickListener.onLabelClick(label, mDatas.get(position), position);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int lineWidth = 0;
        int lineHeight = 0;
        int usedWidth = 0;
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            child.measure(MeasureSpec.makeMeasureSpec(maxWidth == Integer.MAX_VALUE ? 0 : maxWidth,
                            maxWidth == Integer.MAX_VALUE ? MeasureSpec.UNSPECIFIED : MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int w = child.getMeasuredWidth();
            if (lineWidth > 0 && lineWidth + mSpace + w > maxWidth) {
                height += lineHeight + mSpace;
                lineWidth = 0;
                lineHeight = 0;
            }
            lineWidth += (lineWidth > 0 ? mSpace : 0) + w;
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
            usedWidth = Math.max(usedWidth, lineWidth);
        }
        height += lineHeight;
        setMeasuredDimension(
                resolveSize(usedWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (x > getPaddingLeft() && x + w > maxRight) {
                x = getPaddingLeft();
                y += lineHeight + mSpace;
                lineHeight = 0;
            }
            child.layout(x, y, x + w, y + h);
            x += w + mSpace;
            lineHeight = Math.max(lineHeight, h);
        }
    }
}
