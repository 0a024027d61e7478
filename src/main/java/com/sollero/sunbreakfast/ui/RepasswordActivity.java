/*
 * Changes the signed-in user's password. The back button closes the screen and the submit button
 * runs userlogin, which reads the stored user id, hashes the three entered passwords and validates
 * the form. Only a valid form reaches doLogin, which posts the old and new hashes to the server
 * and closes the screen when the reply reports success.
 */
package com.sollero.sunbreakfast.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollero.sunbreakfast.Constants;
import com.sollero.sunbreakfast.R;
import com.sollero.sunbreakfast.utils.HttpUtil;
import com.sollero.sunbreakfast.utils.Utils;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码
 */
public class RepasswordActivity extends BaseActivity {
	private ImageView ibtn_back;
	private TextView title_name;
	EditText et_confirmpassword, et_oldpassword, et_newpassword;
	Button btn_submit;

	/**
	 * MD5 values of the trimmed inputs, filled by userlogin and read by doLogin, so doLogin relies
	 * on userlogin having run first.
	 */
	String old_password, new_password, confirm_password;

	@SuppressLint({ "WorldReadableFiles", "CommitPrefEdits" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_updatepwd);

		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		ibtn_back = (ImageView) findViewById(R.id.ibtn_back);
		title_name = (TextView) findViewById(R.id.title_name);
		et_oldpassword = (EditText) findViewById(R.id.et_oldpassword);
		et_newpassword = (EditText) findViewById(R.id.et_newpassword);
		et_confirmpassword = (EditText) findViewById(R.id.et_confirmpassword);
		btn_submit = (Button) findViewById(R.id.btn_submit);
	}

	@Override
	protected void initView() {
		title_name.setText(R.string.tv_repassword_tip);
		ibtn_back.setVisibility(View.VISIBLE);

		ibtn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btn_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				userlogin();
			}
		});
	}

	private void userlogin() {
		 user_id = sp.getInt("USERID", 0);
		 // Hashing happens before the empty checks, so the values are computed even when
		 // validation then fails.
		 new_password = Utils
		 .getMd5Value(et_newpassword.getText().toString().trim());
		 confirm_password = Utils.getMd5Value(et_confirmpassword.getText()
		 .toString().trim());
		 old_password = Utils
		 .getMd5Value(et_oldpassword.getText().toString().trim());

		// Emptiness is checked on the trimmed text in the order new, confirm, old, and the first
		// empty field gets the toast.
		if (et_newpassword.getText().toString().trim().equals("")) {
			DisplayToast("请输入新密码!");
		} else if (et_confirmpassword.getText().toString().trim().equals("")) {
			DisplayToast("请再次输入新密码");
		} else if (et_oldpassword.getText().toString().trim().equals("")) {
			DisplayToast("请输入旧密码");
		} else if (!new_password.equals(confirm_password)) {
			DisplayToast("确认密码与新密码不同");
		} else {
			doLogin();
		}
	}

	private void doLogin() {
		startProgressDialog("加载中...");
		String urlString = Constants.APIURL + "user_re_password.ashx";
		try {
			JSONObject jsonObject = new JSONObject();
			// The request carries both hashes, the user id read in userlogin and an empty
			// user_token.
			jsonObject.put("new_password", new_password);
			jsonObject.put("old_password", old_password);
			jsonObject.put("user_token", "");
			jsonObject.put("user_id", user_id);

			StringEntity stringEntity = new StringEntity(jsonObject.toString());
			HttpUtil.post(this,urlString, stringEntity, "application/json",
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(JSONObject jsonObject) {
							try {
								int code = jsonObject.getInt("code");
								String msg = jsonObject.getString("msg");
								// A positive code means the change was refused, and msg explains
								// why. Otherwise msg is shown and the screen closes.
								if (code > 0) {
									DisplayToast(msg);
								} else {
									DisplayToast(msg);
									finish();
								}
							} catch (JSONException e) {
								Log.e("hck", e.toString());
							} catch (Exception e) {
								Log.e("hck", e.toString());
							}
						}

						@Override
						public void onFailure(Throwable e) {
							DisplayToast(e.toString());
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
