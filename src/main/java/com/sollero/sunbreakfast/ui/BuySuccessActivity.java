/*
 * Shows an order confirmation screen. It fills the pickup address, pickup time and order number
 * from the starting intent's extras, and its back button closes the screen.
 */
package com.sollero.sunbreakfast.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollero.sunbreakfast.R;

public class BuySuccessActivity extends BaseActivity {
	private ImageView ibtn_back;
	private TextView tv_title_name;
	private TextView tv_code;
	private ImageView iv_qr_code;
	private TextView pick_up_time;
	private TextView pick_up_address;
	@SuppressLint({ "WorldReadableFiles", "CommitPrefEdits" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buy_success);
		findViewById();
		initView();	
	}
	@Override
	protected void findViewById() {
		ibtn_back = (ImageView) findViewById(R.id.ibtn_back);
		tv_title_name = (TextView) findViewById(R.id.title_name);
		pick_up_address =(TextView) findViewById(R.id.pick_up_address);
		pick_up_time = (TextView) findViewById(R.id.pick_up_time);
		tv_code = (TextView)findViewById(R.id.tv_code);
		iv_qr_code = (ImageView)findViewById(R.id.iv_qr_code);

	}
	@Override
	protected void initView() {
		tv_title_name.setText(R.string.buy_success_title_name);		
		ibtn_back.setVisibility(View.VISIBLE);
		Bundle bundle = getIntent().getExtras();
		// Without extras, the three text views keep whatever the layout gives them.
		if ( bundle != null ) {
			// Bundle.getString returns null for a missing key, and setText(null) shows empty text
			// rather than failing.
			String pickup_address = bundle.getString("pickup_address");
			String pickup_time = bundle.getString("pickup_time");
			String order_no = bundle.getString("order_no");
			pick_up_address.setText(pickup_address);
			pick_up_time.setText(pickup_time);
			tv_code.setText(order_no);
			
		}
		ibtn_back.setOnClickListener(new View.OnClickListener() {  
	           
            @Override  
            public void onClick(View v) {  
                BuySuccessActivity.this.finish();  
            }  
        });  


	}

}
