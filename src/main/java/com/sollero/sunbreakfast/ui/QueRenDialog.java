/*
 * Modal prompt that shows the message given to its constructor under a fixed title. onCreate
 * inflates the layout, blocks back-press and outside-touch cancellation, and routes button clicks
 * to onClick, where the OK button dismisses the dialog. openActivity starts another screen through
 * the context the dialog was created with.
 */
package com.sollero.sunbreakfast.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sollero.sunbreakfast.R;

public class QueRenDialog extends Dialog implements View.OnClickListener {
	private Context context;

	public QueRenDialog(Context context, int theme, int intCode, String strMsg) {
		super(context, theme);
		this.context = context;
		this.strMsg = strMsg;

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jiesuan_dialog);

		// Together these stop a back press or a touch outside from closing the dialog; onClick
		// dismisses it when OK is tapped.
		setCanceledOnTouchOutside(false);
		setCancelable(false);

		Button mButtonOk = (Button) findViewById(R.id.dialog_button_ok);
		mButtonOk.setOnClickListener(this);
		mButtonOk.setVisibility(View.VISIBLE);
		Button mButtonCancel = (Button) findViewById(R.id.dialog_button_cancel);
		mButtonCancel.setOnClickListener(this);

		TextView tv_msg_title = (TextView) findViewById(R.id.tv_msg_title);
		TextView tv_tip_goods = (TextView) findViewById(R.id.tv_tip_goods);
		Button btn_pay = (Button) findViewById(R.id.btn_pay);
		btn_pay.setOnClickListener(this);

		tv_msg_title.setText("提示");
		tv_tip_goods.setText(strMsg);
		tv_tip_goods.setVisibility(View.VISIBLE);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_button_ok:
			dismiss();
			break;

		default:
			break;
		}
	}

	private String strMsg;

	/**
	 * Extras are copied onto the intent only when a bundle is supplied; passing null starts the
	 * class with no extras.
	 */
	protected void openActivity(Class<?> pClass, Bundle pBundle) {
		Intent intent = new Intent(context, pClass);
		if (pBundle != null) {
			intent.putExtras(pBundle);
		}
		context.startActivity(intent);
	}

}
