/*
 * A text span that replaces the paint's typeface with its own and can scale the text size and set
 * a color. The same paint changes run for measuring and for drawing, so layout and rendering
 * agree. Styles the old typeface had but the new one lacks are imitated: bold through fake bold
 * text and italic through a skew.
 */
package net.dorredex.lib;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

public class FontStyleSpan extends MetricAffectingSpan {
    private final Typeface typeface;
    private int textColor;
    private boolean medium;
    private boolean large;
    private float textScale = 1.0f;
    private boolean small;

    private void applyToPaint(Paint p) {
        Typeface oldTf = p.getTypeface();

        int oldStyle = oldTf != null ? oldTf.getStyle() : 0;

        // Keeps only the style bits the new typeface cannot supply; an old BOLD_ITALIC (3) over a
        // plain new typeface (0) gives 3, so both fakes apply.
        int fakeStyle = oldStyle & ~typeface.getStyle();

        if ((fakeStyle & Typeface.BOLD) != 0)
            p.setFakeBoldText(true);
        // Only the first matching rule scales the size, in this order: an explicit scale, then
        // small (0.8), large (2.0), medium (1.1).
        if (textScale != 1.0f)
			p.setTextSize(p.getTextSize() * textScale);
        else if(small)
        	p.setTextSize(p.getTextSize() * 0.8f);
        else if(large)
            p.setTextSize(p.getTextSize() * 2.0f);
        else if(medium)
            p.setTextSize(p.getTextSize() * 1.1f);
        if ((fakeStyle & Typeface.ITALIC) != 0)
            p.setTextSkewX(-0.25f);

        p.setTypeface(typeface);
        // A color of 0 counts as unset, so the paint keeps its current color.
        if(textColor != 0)
            p.setColor(textColor);
    }
    
    /**
     * Gives a separate span object with the same typeface, color and size flags, since one span
     * instance marks only one range in a Spannable.
     */
    public FontStyleSpan(FontStyleSpan originalSpan){
    	this.typeface = originalSpan.typeface;
    	this.textColor = originalSpan.textColor;
    	this.medium = originalSpan.medium;
    	this.large = originalSpan.large;
    }

	public FontStyleSpan(Typeface tf, boolean medium, boolean large) {
        typeface = tf;
        this.medium = medium;
        this.large = large;
    }
	
	public FontStyleSpan(Typeface tf) {
        typeface = tf;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        applyToPaint(ds);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        applyToPaint(paint);
    }
}
