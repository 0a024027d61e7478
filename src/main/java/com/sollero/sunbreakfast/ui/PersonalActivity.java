/*
 * Shows the signed-in user's profile screen and links to orders, pickup points, settings and
 * profile editing. onCreate binds the views through findViewById, then initView sizes the header
 * and attaches the one click listener shared by all tappable rows. Every onResume reads the stored
 * user id. A positive id triggers LoadData, which fetches the user record and fills the avatar and
 * nickname. An id of 0 hands off to check_login and closes this screen. The loaded userModel is
 * what the header row later passes to MyInfoEditActivity.
 */
package com.sollero.sunbreakfast.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollero.sunbreakfast.ActivityManager;
import com.sollero.sunbreakfast.Constants;
import com.sollero.sunbreakfast.R;
import com.sollero.sunbreakfast.entiy.UserInfo;
import com.sollero.sunbreakfast.utils.HttpUtil;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.json.JSONObject;

/**
 * 个人中心
 */
public class PersonalActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout rl_info;

	// view
	private RelativeLayout rl_my_order, rl_service_point;
	private RelativeLayout rl_setting;
	private FrameLayout fl;
	private ImageView ibtn_back;
	private TextView tv_title_name;

	/** 头像 */
	private ImageView touxiang;
	private TextView personal_name;
	private UserInfo userModel;

	/**
	 * Header height in pixels, one third of the screen height, so a 1920-pixel-tall display gives
	 * 640.
	 */
	int minHeight;

	@SuppressLint({ "WorldReadableFiles", "CommitPrefEdits" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		aman = ActivityManager.getInstance();
		aman.pushOneActivity(this);
		setContentView(R.layout.activity_personal);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		minHeight = dm.heightPixels / 3;

		// Views must be bound before initView, which dereferences them.
		findViewById();
		initView();

	}

	@Override
	protected void findViewById() {
		ibtn_back = (ImageView) findViewById(R.id.ibtn_back);
		tv_title_name = (TextView) findViewById(R.id.title_name);
		personal_name = (TextView) findViewById(R.id.personal_name);
		touxiang = (ImageView) findViewById(R.id.touxiang);
		rl_my_order = (RelativeLayout) findViewById(R.id.rl_my_order);
		rl_service_point = (RelativeLayout) findViewById(R.id.rl_service_point);
		rl_setting = (RelativeLayout) findViewById(R.id.rl_setting);
		fl = (FrameLayout) findViewById(R.id.fl);
		rl_info = (RelativeLayout) findViewById(R.id.rl);
	}

	@Override
	protected void initView() {
		tv_title_name.setText(R.string.personal_title_name);
		ibtn_back.setVisibility(View.VISIBLE);
		// -----------------------------------------头视图----------------------------------//
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, minHeight);
		fl.setLayoutParams(params);

		rl_my_order.setOnClickListener(this);
		rl_service_point.setOnClickListener(this);
		rl_setting.setOnClickListener(this);
		ibtn_back.setOnClickListener(this);
		rl_info.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The profile reloads on every resume, so edits made in screens opened from here show up
		// on return. The default 0 means no user id is stored.
		user_id = sp.getInt("USERID", 0);
		if (user_id > 0) {
			LoadData();
		} else {
			check_login(PersonalActivity.this);
			finish();
		}
	}

	private void LoadData() {
		startProgressDialog("加载中...");
		String urlString = Constants.APIURL + "user_info.ashx" + "?user_id="
				+ user_id;
		// onFinish closes the progress dialog opened above whether the request succeeded or
		// failed.
		HttpUtil.get(urlString, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(final String response) {
				try {
					JSONObject jsonobj = new JSONObject(response);
					int code = jsonobj.getInt("code");
					String msg = jsonobj.getString("msg");
					// A positive code marks a server-side error whose msg is shown. Zero or below
					// means the body itself is the user record, which Gson maps onto UserInfo.
					if (code > 0) {
						DisplayToast(msg);
					} else {
						userModel = new Gson().fromJson(response,
								UserInfo.class);
						// 头像
						imageLoader.displayImage(userModel.avatar, touxiang,
								options);
						personal_name.setText(userModel.nick_name);
					}
				} catch (Exception e) {
					// Malformed JSON or a missing code or msg key lands here and is only logged
					// under the tag hck, leaving the name and avatar as they were.
					Log.e("hck", e.toString());
				}
			}

			@Override
			public void onFailure(Throwable e) {
				DisplayToast("onFailure" + e.toString());
			}

			@Override
			public void onFinish() {
				stopProgressDialog();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.ibtn_back:
			this.finish();
			break;
		case R.id.rl_my_order:
			openActivity(MyAllOrderActivity.class);
			break;
		case R.id.rl_service_point:
			openActivity(MyPickupListActivity.class);
			break;
		case R.id.rl_setting:
			openActivity(SettingActivity.class);
			break;
		// The header row forwards the most recently loaded userModel as a serializable extra, so
		// the edit screen can prefill it.
		case R.id.rl:
			Bundle bundle = new Bundle();
			bundle.putSerializable("userModel", userModel);
			openActivity(MyInfoEditActivity.class, bundle);
			break;
		default:
			break;
		}
	}
}
