/*
 * Reads a MyOrders from the extras and writes its number, status, payment, amount, pickup point
 * and receiver into the layout. It turns each goods line into a map of name, "x"-prefixed quantity
 * and "￥"-prefixed price for a SimpleAdapter. There is no network call; everything shown comes
 * from the passed object.
 */
package com.sollero.sunbreakfast.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.sollero.sunbreakfast.R;
import com.sollero.sunbreakfast.entiy.MyOrderGoods;
import com.sollero.sunbreakfast.entiy.MyOrders;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 订单详情: one order passed as the Serializable extra "MyOrders", with its pickup point,
 * receiver and goods lines.
 */
public class OrderDetailsActivity extends BaseActivity {
	private ImageView ibtn_back;
	private TextView tv_title_name;
	private TextView tv_order_no;
	private TextView tv_order_status;
	private TextView payment_status;
	private TextView total_money;
	private TextView order_query_address;
	private TextView tv_buyer_message;
	private ListView details_list;
	private MyOrders order;

	@SuppressLint({ "WorldReadableFiles", "CommitPrefEdits" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_details);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// The extra must be a MyOrders or the cast throws; a missing key gives null.
			order = (MyOrders) bundle.getSerializable("MyOrders");
		}
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		ibtn_back = (ImageView) findViewById(R.id.ibtn_back);
		tv_title_name = (TextView) findViewById(R.id.title_name);
		tv_order_no = (TextView) findViewById(R.id.tv_order_no);
		tv_order_status = (TextView) findViewById(R.id.tv_order_status);
		payment_status = (TextView) findViewById(R.id.payment_status);
		total_money = (TextView) findViewById(R.id.total_money);
		order_query_address = (TextView) findViewById(R.id.order_query_address);
		tv_buyer_message = (TextView) findViewById(R.id.tv_buyer_message);
		details_list = (ListView) findViewById(R.id.details_list);
	}

	@Override
	protected void initView() {
		tv_title_name.setText(R.string.order_details);
		ibtn_back.setVisibility(View.VISIBLE);
		ibtn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Without an order only the title and back button are set, and the other views keep their
		// layout defaults.
		if (order == null) {
			return;
		}
		tv_order_no.setText(order.order_no);
		tv_order_status.setText(order.status_desc);
		payment_status.setText(order.payment_desc);
		total_money.setText("￥" + order.order_amount);
		// The pickup name and phone go on the first line, and its area and address on the second.
		order_query_address.setText(order.pickup_name + " " + order.pickup_tel + "\n"
				+ order.pickup_area + " " + order.pickup_address);
		// The receiver's name and mobile are shown together on one line.
		tv_buyer_message.setText(order.accept_name + " " + order.mobile);

		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		// A null goods list gives an empty details list.
		if (order.goods != null) {
			for (MyOrderGoods goods : order.goods) {
				Map<String, String> row = new HashMap<String, String>();
				row.put("goods_name", goods.goods_title);
				// A line with quantity 2 and real_price 9.5 shows "x2" and "￥9.5".
				row.put("goods_num", "x" + goods.quantity);
				row.put("goods_price", "￥" + goods.real_price);
				rows.add(row);
			}
		}
		// The key array and the id array pair up by position, so reordering one without the other
		// puts values in the wrong views.
		details_list.setAdapter(new SimpleAdapter(this, rows, R.layout.order_details_list_item,
				new String[] { "goods_name", "goods_num", "goods_price" },
				new int[] { R.id.goods_name, R.id.goods_num, R.id.goods_price }));
	}
}
