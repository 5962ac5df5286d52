/*
 * An EditText that can give a short sideways shake to flag bad input; the constructor takes
 * attributes so it can be inflated from XML.
 */
package com.wellatix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;

/**
 * 可以左右晃动提示的输入框。
 */
public class MyEdit extends EditText {

	public MyEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 左右晃动一下，提示输入有误 */
	public void setShakeAnimation() {
		// CycleInterpolator(5) swings the 10 px offset as a sine five times in 1000 ms, so each
		// swing lasts 200 ms and moves both left and right.
		TranslateAnimation shake = new TranslateAnimation(0, 10, 0, 0);
		shake.setInterpolator(new CycleInterpolator(5));
		shake.setDuration(1000);
		startAnimation(shake);
	}
}
