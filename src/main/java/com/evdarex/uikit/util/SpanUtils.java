package com.evdarex.uikit.util;

import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.annotation.ColorInt;

/**
 * Builds styled text for a TextView piece by piece: each setter styles the piece appended last,
 * and create() puts the text on the view.
 * <pre>
 * SpanUtils.with(textView).append("3").setForegroundColor(red).append("/10").create();
 * </pre>
 */
public final class SpanUtils {
    private final TextView mTextView;
    private final SpannableStringBuilder mBuilder = new SpannableStringBuilder();
    /** Where the piece appended last starts. */
    private int mStart;

    private SpanUtils(TextView textView) {
        mTextView = textView;
    }

    public static SpanUtils with(TextView textView) {
        return new SpanUtils(textView);
    }

    public SpanUtils append(CharSequence text) {
        mStart = mBuilder.length();
        mBuilder.append(text);
        return this;
    }

    public SpanUtils setForegroundColor(@ColorInt int color) {
        return setSpan(new ForegroundColorSpan(color));
    }

    /**
     * @param isSp whether size is in sp, else in pixels
     */
    public SpanUtils setFontSize(int size, boolean isSp) {
        int px = isSp ? Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size,
                mTextView.getResources().getDisplayMetrics())) : size;
        return setSpan(new AbsoluteSizeSpan(px));
    }

    public SpanUtils setBold() {
        return setSpan(new StyleSpan(Typeface.BOLD));
    }

    /**
     * Sets the text on the view.
     *
     * @return the text
     */
    public SpannableStringBuilder create() {
        mTextView.setText(mBuilder);
        return mBuilder;
    }

    private SpanUtils setSpan(Object span) {
        if (mStart < mBuilder.length()) {
            mBuilder.setSpan(span, mStart, mBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return this;
    }
}
