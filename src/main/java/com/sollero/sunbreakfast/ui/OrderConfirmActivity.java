/*
 * Reads the order mode from the extras, picks the matching shared cart from BaseApplication and
 * shows its lines with a rounded total. The user picks a pickup point through
 * MyPickupListActivity, and the choice comes back in onActivityResult. Submitting needs a stored
 * login and a picked point; it posts the cart as JSON to order_save.ashx. On success the shared
 * cart is cleared and this screen is replaced by BuySuccessActivity.
 */
package com.sollero.sunbreakfast.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollero.sunbreakfast.BaseApplication;
import com.sollero.sunbreakfast.Constants;
import com.sollero.sunbreakfast.R;
import com.sollero.sunbreakfast.adapter.WeekConfirmDetailsAdapter;
import com.sollero.sunbreakfast.entiy.ProductInfo;
import com.sollero.sunbreakfast.utils.HttpUtil;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单确认: shows the cart named by the extra "activity" ("dandian" the shopping cart, "week" the
 * week plan cart), lets the user pick a pickup point and submits the order.
 */
public class OrderConfirmActivity extends BaseActivity implements View.OnClickListener {
	private ImageView ibtn_back;
	private TextView tv_title_name;
	private RelativeLayout rl_address;
	private TextView tv_address;
	private ListView lvDetails;
	private TextView tv_total_price;
	private Button btn_submit;
	private BaseApplication app;
	//活动：week  单店：dandian
	private String activity = "";
	private List<ProductInfo> cart;
	/** The chosen pickup point; 0 until one is picked. */
	private int pickup_id = 0;

	/**
	 * Locale.US fixes the decimal separator to '.', which Double.parseDouble needs; a locale using
	 * ',' would make the parse throw.
	 */
	DecimalFormat df = new DecimalFormat(".##", DecimalFormatSymbols.getInstance(Locale.US));

	/**
	 * Rounds by formatting to two decimals and parsing the text back to a double.
	 */
	private double conDouble(double dvalue) {
		// The default rounding is half-even, and the output has at most two decimals. For example,
		// 0.1 + 0.2 = 0.30000000000000004 formats as "0.3" and parses back to 0.3.
		return Double.parseDouble(df.format(dvalue));
	}

	@SuppressLint({ "WorldReadableFiles", "CommitPrefEdits" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_confirm);
		app = (BaseApplication) getApplication();
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// A missing extra leaves "", which falls through to the shopping cart below.
			activity = bundle.getString("activity", "");
		}
		// Any value other than "week" selects the shopping cart. The list is the application's
		// own, not a copy, so clearing it later empties it for the ordering screens too.
		cart = "week".equals(activity) ? app.getCacheCart() : app.getShoppingCart();
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		ibtn_back = (ImageView) findViewById(R.id.ibtn_back);
		tv_title_name = (TextView) findViewById(R.id.title_name);
		rl_address = (RelativeLayout) findViewById(R.id.rl_address);
		tv_address = (TextView) findViewById(R.id.tv_address);
		lvDetails = (ListView) findViewById(R.id.lvDetails);
		tv_total_price = (TextView) findViewById(R.id.tv_total_price);
		btn_submit = (Button) findViewById(R.id.btn_submit);
	}

	@Override
	protected void initView() {
		tv_title_name.setText("确认订单");
		ibtn_back.setVisibility(View.VISIBLE);
		ibtn_back.setOnClickListener(this);
		rl_address.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
		tv_address.setText("请选择取餐点");

		lvDetails.setAdapter(new WeekConfirmDetailsAdapter(this, cart));
		double _total_price = 0;
		// Rounding after each line keeps floating-point noise from building up. Lines of 2 × 3.5
		// and 1 × 0.1 sum to 7.1.
		for (int i = 0; i < cart.size(); i++) {
			_total_price += cart.get(i).num * cart.get(i).sell_price;
			_total_price = conDouble(_total_price);
		}
		tv_total_price.setText("￥" + conDouble(_total_price));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-read, since the user may have logged in after this screen was created.
		user_id = sp.getInt("USERID", 0);
		user_token = sp.getString("USRERTOKEN", "");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtn_back:
			finish();
			break;
		case R.id.rl_address:
			Intent intent = new Intent(this, MyPickupListActivity.class);
			Bundle bundle = new Bundle();
			// The value 1 is handed to MyPickupListActivity under "fromActivity".
			bundle.putInt("fromActivity", 1);
			intent.putExtras(bundle);
			startActivityForResult(intent, Constants.REQUEST_CODE_SELECT_ADDRESS);
			break;
		case R.id.btn_submit:
			// Without a login, check_login opens LoginActivity and the submit stops here; onResume
			// then picks up the new user.
			if (!check_login(this)) {
				return;
			}
			// The dialog asks for a pickup point first, since pickup_id stays 0 until
			// onActivityResult sets one.
			if (pickup_id <= 0) {
				new QueRenDialog(this, R.style.MyDialog, 0, "请选择取餐点").show();
			} else {
				submitOrder();
			}
			break;
		}
	}

	/** MyPickupListActivity answers the chosen point with the result code REQUEST_CODE_SELECT_ADDRESS. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick returns no data, so the earlier choice and its text stay.
		if (resultCode == Constants.REQUEST_CODE_SELECT_ADDRESS && data != null) {
			pickup_id = data.getIntExtra("pickup_id", 0);
			tv_address.setText(data.getStringExtra("accept_name") + " "
					+ data.getStringExtra("mobile") + "\n" + data.getStringExtra("area")
					+ " " + data.getStringExtra("address"));
		}
	}

	/**
	 * 提交订单. On success the cart is emptied and the pickup details are shown on
	 * BuySuccessActivity.
	 */
	private void submitOrder() {
		String urlString = Constants.APIURL + "order_save.ashx";
		try {
			// Each cart line becomes {"goods_id": id, "quantity": num}; the body also carries
			// user_id, user_token, order_type (the mode), pickup_id and the goods array.
			JSONArray goods = new JSONArray();
			for (int i = 0; i < cart.size(); i++) {
				JSONObject line = new JSONObject();
				line.put("goods_id", cart.get(i).id);
				line.put("quantity", cart.get(i).num);
				goods.put(line);
			}
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("user_id", user_id);
			jsonObject.put("user_token", user_token);
			jsonObject.put("order_type", activity);
			jsonObject.put("pickup_id", pickup_id);
			jsonObject.put("goods", goods);

			// The body is sent as UTF-8 text so that Chinese strings survive; building the entity
			// can throw the encoding exception caught below.
			StringEntity stringEntity = new StringEntity(jsonObject.toString(), "utf-8");
			startProgressDialog("提交中...");
			HttpUtil.post(this, urlString, stringEntity, "application/json",
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(JSONObject arg0) {
							try {
								int code = arg0.getInt("code");
								String msg = arg0.getString("msg");
								// A positive code is an error whose msg is shown, and the cart is
								// kept for another try.
								if (code > 0) {
									DisplayToast(msg);
								} else {
									Bundle bundle = new Bundle();
									bundle.putString("pickup_address", arg0.getString("pickup_address"));
									bundle.putString("pickup_time", arg0.getString("pickup_time"));
									bundle.putString("order_no", arg0.getString("order_no"));
									// The cart is cleared only after the reply's fields have been
									// read, so a reply missing one of them throws first and leaves
									// the cart intact.
									cart.clear();
									openActivity(BuySuccessActivity.class, bundle);
									finish();
								}
							} catch (JSONException e) {
								Log.e("hck", e.toString());
							}
						}

						@Override
						public void onFailure(Throwable error) {
							DisplayToast(error.toString());
						}

						@Override
						public void onFinish() {
							stopProgressDialog();
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
}
