/*
 * Builds the stepper's three child views in code and keeps the current value in num. Button taps
 * go through changeNum, which stores the value with setNum and then tells the listener. A direct
 * setNum call updates the value and its text without notifying anyone. Only the minus button
 * compares against minNum, and neither the constructor, plus nor setNum checks any bound.
 */
package com.sollero.sunbreakfast.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Quantity stepper built in code: a "-" button, the number and a "+" button in a row. Each tap
 * that changes the number reports it through OnNumChangeListener; minus stops at minNum.
 */
public class AddAndSubView extends LinearLayout {

	public interface OnNumChangeListener {
		void onNumChange(View view, int num);
	}

	private int num;
	/**
	 * Read only by the minus button's check.
	 */
	private int minNum;
	private Button subButton;
	private Button addButton;
	private TextView numText;
	private OnNumChangeListener onNumChangeListener;

	/**
	 * The starting num is not compared with minNum: with num 0 and minNum 1, minus does nothing
	 * until plus has lifted num to 2.
	 */
	public AddAndSubView(Context context, int num, int minNum) {
		super(context);
		this.num = num;
		this.minNum = minNum;
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);

		subButton = new Button(context);
		subButton.setText("-");
		numText = new TextView(context);
		numText.setGravity(Gravity.CENTER);
		numText.setText(String.valueOf(num));
		addButton = new Button(context);
		addButton.setText("+");

		// Converts 36 dp to pixels for square buttons: density 2.0 gives 72 px, and density 1.5
		// gives 54 px because the cast truncates.
		int buttonSize = (int) (36 * context.getResources().getDisplayMetrics().density);
		addView(subButton, new LayoutParams(buttonSize, buttonSize));
		addView(numText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		addView(addButton, new LayoutParams(buttonSize, buttonSize));

		subButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The field is read through AddAndSubView.this because a plain num here would be
				// the constructor parameter, frozen at its first value. The strict comparison
				// means num 2 with minNum 1 steps to 1, while num 1 stays put and the listener is
				// not called.
				if (AddAndSubView.this.num > AddAndSubView.this.minNum) {
					changeNum(AddAndSubView.this.num - 1);
				}
			}
		});
		addButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				changeNum(AddAndSubView.this.num + 1);
			}
		});
	}

	/**
	 * The listener receives the stored field after setNum, so it always sees the value now on
	 * screen.
	 */
	private void changeNum(int newNum) {
		setNum(newNum);
		if (onNumChangeListener != null) {
			onNumChangeListener.onNumChange(this, num);
		}
	}

	public void setButtonBgResource(int subResource, int addResource) {
		subButton.setBackgroundResource(subResource);
		addButton.setBackgroundResource(addResource);
	}

	/**
	 * The layout params exist because the constructor added numText with its own; requestLayout
	 * makes the row measure again with the new width.
	 */
	public void setEditTextLayoutWidth(int width) {
		numText.getLayoutParams().width = width;
		numText.requestLayout();
	}

	public void setEditTextLayoutHeight(int height) {
		numText.getLayoutParams().height = height;
		numText.requestLayout();
	}

	/**
	 * Accepts any value without a bound check and without calling the listener.
	 */
	public void setNum(int num) {
		this.num = num;
		numText.setText(String.valueOf(num));
	}

	public void setOnNumChangeListener(OnNumChangeListener onNumChangeListener) {
		this.onNumChangeListener = onNumChangeListener;
	}
}
