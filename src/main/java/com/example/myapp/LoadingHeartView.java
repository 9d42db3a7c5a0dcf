/*
 * Reads both scales from styled XML attributes and draws the heart through LoadingHeart.drawHeart,
 * fitted to the view's current size with aspect-fit resizing. Each setter stores its scale and
 * calls invalidate(), so the next onDraw picks up the new value.
 */
package com.example.myapp;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * custom View which draws a heart with an
 * orange and a red part, each with its own scale.
 */
public class LoadingHeartView extends View {

	private float orangeScale;
	private float redScale;

	/**
	 * Built during construction, when the width and height are usually still zero; onDraw replaces
	 * it with the view's current size on every draw.
	 */
	RectF bounds = new RectF(0, 0, getWidth(), getHeight());

	public LoadingHeartView(Context context, AttributeSet attrs){
		super(context, attrs);
		initAttributes(attrs, 0);
	}

	public LoadingHeartView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initAttributes(attrs, defStyleAttr);
	}

	private void initAttributes(AttributeSet attrs, int defStyleAttr) {
		final TypedArray a = getContext().obtainStyledAttributes(
				attrs, StyleableAttrs.LOADING_HEART_VIEW,
				defStyleAttr, 0);

		// Each scale falls back to 0 when its attribute is not set.
		orangeScale = a.getFloat(StyleableAttrs.ORANGE_SCALE, 0);
		redScale = a.getFloat(StyleableAttrs.RED_SCALE, 0);

		// The TypedArray is recycled after reading, as the platform requires.
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		bounds = new RectF(0, 0, getWidth(), getHeight());

		LoadingHeart.drawHeart(canvas, bounds, LoadingHeart.ResizingBehavior.AspectFit, redScale, orangeScale);
	}

	public void setOrangeScale(float orangeScale) {
		this.orangeScale = orangeScale;
		invalidate();
	}

	public void setRedScale(float redScale) {
		this.redScale = redScale;
		invalidate();
	}
}
