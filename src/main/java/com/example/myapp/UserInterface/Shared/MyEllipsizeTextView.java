/*
 * A text view that ellipsizes long text itself and keeps a chosen number of characters from the
 * end of the full text after the ellipsis. Each measure restores the full text and measures it. If
 * the layout then exceeds maxLines or the height, the text is cut after the last line that fits,
 * trimmed to make room for the ellipsis and suffix, and written back. trackText tells setText
 * whether incoming text is the new full text or this class's own shortened output.
 */
package com.example.myapp.UserInterface.Shared;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.example.myapp.StyleableAttrs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MyEllipsizeTextView extends AppCompatTextView {

    private int suffixLength = 0;
    private CharSequence ellipsis;
    private boolean exactMeasure;
    /**
     * trackText is 0 during the superclass constructor, because field initializers run after it,
     * so setText calls made there leave fullText alone; the constructor then reads fullText from
     * getText().
     */
    private int trackText = 1;
    private int maxLines;
    private CharSequence fullText;

    public MyEllipsizeTextView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        fullText = getText();

        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, StyleableAttrs.ellipsize);

       suffixLength = typedArray.getInt(StyleableAttrs.ellipsize_suffixLength, 0);

        ellipsis = typedArray.getText(StyleableAttrs.ellipsize_ellipsisString);
        if (ellipsis == null)
            ellipsis = "...";

        typedArray.recycle();
    }

    private void ellipsize(Layout layout) {
        CharSequence text = fullText;
        // A suffixLength above the text length makes subSequence throw; onMeasure catches the
        // exception and prints it.
        CharSequence suffix = text.subSequence(text.length() - suffixLength, text.length());
        int fullWidth = layout.getWidth();
        // Index of the last line that fits, or 0 when no line fits.
        int pos = Math.max(1, getVisibleLineCount(layout)) - 1;
        int width = (int) layout.getLineWidth(pos);
        int end = layout.getLineEnd(pos);
        // The extra pixel covers the truncation of both float widths to int.
        int ellipsisWidth = (int) (Layout.getDesiredWidth(ellipsis, getPaint()) + Layout.getDesiredWidth(suffix, getPaint())) + 1;
        // With trackText at 0, the shortened text written below does not replace fullText.
        trackText = 0;
        // With a layout width of 300, a last line of 280 and an ellipsisWidth of 40, the 20 pixel
        // overflow goes to measureTrimLength.
        if (width + ellipsisWidth > fullWidth) {
            int trimLength = measureTrimLength(width + ellipsisWidth - fullWidth, text.subSequence(0, end));
            int newEnd = end - trimLength;
            setText(text.subSequence(0, newEnd));
            append(ellipsis);
            append(suffix);
        } else {
            setText(text.subSequence(0, end));

            append(ellipsis);
            append(suffix);
        }
        trackText = 1;
    }

    private SpanRange findSpan(List ranges, int offset) {
        if (ranges == null || ranges.isEmpty())
            return null;

        for (SpanRange range : (List<SpanRange>) ranges) {
            if (range.contains(offset))
                return range;
        }

        return null;
    }

    private List collectSpans(CharSequence text) {
        SpannableStringBuilder spannableText = SpannableStringBuilder.valueOf(text);

        CharacterStyle[] spans = spannableText.getSpans(0, spannableText.length(), CharacterStyle.class);
        if (spans == null || spans.length == 0)
            return Collections.EMPTY_LIST;

        List ranges = new ArrayList<>();

        for (CharacterStyle span : spans) {
            ranges.add(new SpanRange(spannableText.getSpanStart(span), spannableText.getSpanEnd(span)));
        }

        return ranges;
    }

    private int getVisibleLineCount(Layout layout) {
        int availableHeight = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();

        for (int i = 0; i < layout.getLineCount(); i++) {
            // Counts the lines whose bottom fits: with 100 pixels available and line bottoms of
            // 40, 80 and 120 it returns 2.
            if (availableHeight < layout.getLineBottom(i)) {
                return i;
            }
        }

        return layout.getLineCount();
    }

    private int measureTrimLength(int trimmedWidth, CharSequence text) {
        if (TextUtils.isEmpty(text))
            return 0;
        List spanRanges = collectSpans(text);
        String string = text.toString();
        int index = text.length();
        int offset = string.codePointCount(0, text.length());
        int width = 0;

        // Steps back one code point at a time, so surrogate pairs are not split, until the tail
        // from index to the end is at least trimmedWidth wide or the start is reached.
        while (offset > 0 && trimmedWidth > width) {
            index = string.offsetByCodePoints(0, --offset);
            SpanRange range = findSpan(spanRanges, index);
            if (range != null) {
                // never cut inside a span, jump to its start
                index = (Integer) range.getLower();
                offset = string.codePointCount(0, index);
            }

            width = (int) Layout.getDesiredWidth(text.subSequence(index, text.length()), getPaint());
        }

        int trimIndex = string.offsetByCodePoints(0, offset);
        // The result is the number of chars to cut from the end of text.
        return text.length() - trimIndex;
    }

    private boolean isOverMaxLines(Layout layout) {
        // A maxLines of 0 or less means no line limit. The field has no initializer, so a value
        // stored through setMaxLines during the superclass constructor is kept.
        return layout.getLineCount() > this.maxLines && this.maxLines > 0;
    }

    private boolean isOverHeight(Layout layout) {
        return layout.getHeight() > getMeasuredHeight() - getPaddingBottom() - getPaddingTop();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setText(fullText);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        try {

            this.exactMeasure = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY;

            Layout layout = getLayout();
            if (layout != null && (isOverMaxLines(layout) || isOverHeight(layout))) {
                ellipsize(layout);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void setMaxLines(int maxLines) {
        if (this.maxLines != maxLines) {
            super.setMaxLines(maxLines);
            this.maxLines = maxLines;
        }
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (trackText == 1)
            fullText = text;
        super.setText(text, type);
        if (exactMeasure) {
            // With an exact width, each text change requests a new layout, so onMeasure ellipsizes
            // again.
            requestLayout();
        }
    }

    /**
     * Half-open range [lower, upper) of span offsets; the constructor throws when lower is greater
     * than upper.
     */
    public static final class SpanRange {

        private final Comparable lower;
        private final Comparable upper;

        public SpanRange(Comparable lower, Comparable upper) {
            this.lower = lower;
            this.upper = upper;

            if (lower.compareTo(upper) > 0) {
                throw new IllegalArgumentException("lower must be less than or equal to upper");
            }
        }

        public boolean contains(Comparable offset) {
            boolean afterStart = offset.compareTo(this.lower) >= 0;
            boolean beforeEnd = offset.compareTo(this.upper) < 0;
            return afterStart && beforeEnd;
        }

        public Comparable getLower() {
            return lower;
        }
    }
}
