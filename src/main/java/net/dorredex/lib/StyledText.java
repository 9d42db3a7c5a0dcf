/*
 * A SpannableString that holds a list of FontStyleSpan objects, starting with one built from the
 * constructor's typeface, and applies them to the first occurrence of given text.
 */
package net.dorredex.lib;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;

import java.util.ArrayList;

public class StyledText extends SpannableString {
	
	private ArrayList<FontStyleSpan> spans = new ArrayList<FontStyleSpan>();
	
	public StyledText(CharSequence source, Typeface tf) {
		super(source);
		spans.add(new FontStyleSpan(tf));
	}
	
	public StyledText(CharSequence source, Typeface tf, boolean medium) {
		super(source);
		spans.add(new FontStyleSpan(tf, medium, false));
	}
	
	/**
	 * The first call uses the original span and then adds a copy; later calls add a copy before
	 * use, so every marked range gets its own instance. Text that is not found changes nothing.
	 */
	public void applySpan(String text){
		int startIndex = this.toString().indexOf(text);
		if(startIndex > -1){
			if(spans.size() >= 2){
				FontStyleSpan copyTf = new FontStyleSpan(spans.get(0));
				spans.add(copyTf);
			}
			super.setSpan(spans.get(spans.size() - 1), startIndex, startIndex + text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			if(spans.size() == 1){
				FontStyleSpan copyTf = new FontStyleSpan(spans.get(0));
				spans.add(copyTf);
			}
		}
	}

	public void emphasize(String text){
		applySpan(text);
	}
	
}
