/*
 * Signs the user in. The login button posts the username and MD5-hashed password as UTF-8 JSON to
 * user_login.ashx. On a success code, the returned profile is saved through the inherited
 * shared-preferences editor and the screen closes. The register button opens RegisterActivity and
 * closes this screen, while the forgot-password link opens ForgetPwdActivity on top of it. The
 * fields sp, editor, mobile and user_id are inherited.
 */
package com.sollero.sunbreakfast.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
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
 * 
 * @ClassName: LoginActivity
 * @Description: 用户登录界面
 * 
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
	public static final String TAG = LoginActivity.class.getSimpleName();
	private EditText et_user;
	private EditText et_password;
	private Button btn_login;
	private TextView tv_forget_password;
	private Button btn_register;
	private boolean remember_account;
	private CheckBox cb_remember_account;

	@Override
	@SuppressLint({ "WorldReadableFiles", "CommitPrefEdits" })
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_copy);
		findViewById();
		initView();

	}

	/**
	 * 初始化控件
	 */
	@Override
	protected void findViewById() {
		et_user = (EditText) this.findViewById(R.id.et_user);
		et_password = (EditText) this.findViewById(R.id.et_password);
		btn_login = (Button) this.findViewById(R.id.btn_login);
		btn_register= (Button) this.findViewById(R.id.btn_register);
		tv_forget_password = (TextView) this.findViewById(R.id.forget_password);
		cb_remember_account = (CheckBox) this.findViewById(R.id.cb_remember_account);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// USERID is reread on every resume, so the value stored by a login is picked up when the
		// screen returns to the foreground.
		user_id=sp.getInt("USERID",0);
	}

	@Override
	protected void initView() {
		// mobile is seeded from the USERNAME key, which a successful login writes.
		mobile = sp.getString("USERNAME", "");
		
		btn_login.setOnClickListener(this);
		btn_register.setOnClickListener(this);
		tv_forget_password.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_login:
				methodLogin();
				break;
			case R.id.btn_register:
				openActivity(RegisterActivity.class);
				finish();
				break;
			case R.id.forget_password:
				openActivity(ForgetPwdActivity.class);
				break;
		}
	}

	/**
	 * 
	 * @Title: methodLogin
	 * @Description:登录方法
	 */
	public void methodLogin() {
		startProgressDialog("加载中...");
		String urlString = Constants.APIURL + "user_login.ashx";
		try {
			JSONObject jsonObject = new JSONObject();

			jsonObject.put("username", et_user.getText().toString());
			jsonObject.put("password",
					Utils.getMd5Value(et_password.getText().toString()));

			// The charset is given explicitly, so non-ASCII usernames are encoded as UTF-8.
			final StringEntity stringEntity = new StringEntity(
					jsonObject.toString(), "utf-8");

			HttpUtil.post(this, urlString, stringEntity, "application/json",
					new JsonHttpResponseHandler() {

						@Override
						public void onSuccess(JSONObject jsonObject) {
							try {
								int code = jsonObject.getInt("code");
								String msg = jsonObject.getString("msg");

								// A code above zero is a refusal: its msg is shown and nothing is
								// stored. Zero or below stores the profile and closes the screen.
								if (code > 0) {
									DisplayToast(msg);
								} else {
									DisplayToast(msg);
									// The keys are written exactly as spelled, including
									// USRERTOKEN, and other screens must read them by those names.
									// group_id arrives as a string and is parsed into an int. A
									// non-numeric value throws, which skips commit and finish.
									editor.putInt("USERID",
											jsonObject.getInt("user_id"));
									editor.putString("USRERTOKEN",
											jsonObject.getString("user_token"));
									editor.putInt(
											"GROUPID",
											Integer.parseInt(jsonObject
													.getString("group_id")));
									editor.putString("MOBILE",
											jsonObject.getString("mobile"));
									editor.putString("NICKNAME",
											jsonObject.getString("nick_name"));
									editor.putString("AVATAR",
											jsonObject.getString("avatar"));
									editor.putString("SEX",
											jsonObject.getString("sex"));
									editor.putString("USERNAME",
											jsonObject.getString("user_name"));
									// commit writes the preferences synchronously before finish,
									// so whatever opens next can read the stored user at once.
									editor.commit();
									finish();
								}
							} catch (JSONException e) {
								// Parse failures are only logged under the tag "hck", with no
								// toast. onFinish still closes the progress dialog.
								Log.e("hck", e.toString());
							} catch (Exception e) {
								Log.e("hck", e.toString());
							}
						};

						@Override
						public void onFailure(Throwable e) {
							DisplayToast(e.toString());
						};

						@Override
						public void onFinish() {
							// Closes the dialog opened at the start of methodLogin, after either
							// success or failure.
							stopProgressDialog();
						};
					});

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

}
