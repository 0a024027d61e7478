package com.sollero.sunbreakfast.utils;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * Counts 60 seconds down on the send-code button: disabled and in the timing colour while it
 * runs, then enabled again with its own text and normal colour.
 */
public class MyCountTimer extends CountDownTimer {
	private final TextView btn;
	private final int normalColor;
	private final int timingColor;
	private final CharSequence text;

	public MyCountTimer(TextView btn, int normalColor, int timingColor) {
		super(60000, 1000);
		this.btn = btn;
		this.normalColor = normalColor;
		this.timingColor = timingColor;
		this.text = btn.getText();
	}

	@Override
	public void onTick(long millisUntilFinished) {
		btn.setEnabled(false);
		btn.setTextColor(timingColor);
		btn.setText(millisUntilFinished / 1000 + "s");
	}

	@Override
	public void onFinish() {
		btn.setEnabled(true);
		btn.setTextColor(normalColor);
		btn.setText(text);
	}
}
