/*
 * Registers a new account from a phone number, a password and an SMS verification code that SMSSDK
 * checks. onCreate initialises the SDK and registers an event handler whose callbacks are
 * forwarded as Messages to handler. The send-code button asks the SDK to text a code. The finish
 * button validates the form and submits the code to the SDK, and a successful verification event
 * makes handler call methodRegister. methodRegister posts the credentials to the server and, on
 * success, stores the returned account fields through the shared editor and closes the screen.
 */
package com.sollero.sunbreakfast.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.sollero.sunbreakfast.Constants;
import com.sollero.sunbreakfast.R;
import com.sollero.sunbreakfast.utils.HttpUtil;
import com.sollero.sunbreakfast.utils.MyCountTimer;
import com.sollero.sunbreakfast.utils.Utils;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册窗口
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {
	public static final String TAG = RegisterActivity.class.getSimpleName();

	private static String APPKEY = "YOUR_SMSSDK_APP_KEY";
	private static String APPSECRET = "YOUR_SMSSDK_APP_SECRET";

	// View属性
	private ImageView ibtn_back,title_right_img;
	private TextView tv_title_name;
	private EditText et_register_user, et_register_password,
			et_confirm_password;
	// 验证码
	private EditText et_verification_code;
	private Button btn_finish,btn_send_code;

	private LinearLayout ll_write_address;

	private TextView tv_consignee, tv_consignee_call, tv_consignee_adress;
	JSONObject jsonAgent;

	@SuppressLint({ "WorldReadableFiles", "CommitPrefEdits" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);

		SMSSDK.initSDK(this, APPKEY, APPSECRET);
		// Forwarding through handler moves the event, result and data onto the thread that created
		// handler, the main thread here because it is a field set up with the activity, so toasts
		// and view work are allowed.
		EventHandler eh = new EventHandler() {
			@Override
			public void afterEvent(int event, int result, Object data) {
				Message msg = new Message();
				msg.arg1 = event;
				msg.arg2 = result;
				msg.obj = data;
				handler.sendMessage(msg);
			}
		};
		SMSSDK.registerEventHandler(eh);
		findViewById();
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering here stops the SDK from delivering events to a destroyed activity.
		SMSSDK.unregisterAllEventHandler();
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			int event = msg.arg1;
			int result = msg.arg2;
			Object data = msg.obj;

			Log.e("event", "event=" + event);
			// -1: 操作完成
			if (result == SMSSDK.RESULT_COMPLETE) {
				System.out.println("----" + event);
				if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {// 提交验证码成功
					if (result == SMSSDK.RESULT_COMPLETE) {
						// 验证成功
						methodRegister();
					}
				} else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
					DisplayToast("验证码已经发送");
				} else if (event == SMSSDK.EVENT_GET_SUPPORTED_COUNTRIES) {
					DisplayToast("获取国家列表成功");

					System.out.println("+++" + getApplicationContext());
				} else if (event == SMSSDK.RESULT_ERROR) {
					DisplayToast("------");
				}
			} else {
				((Throwable) data).printStackTrace();
				try {
					Throwable throwable = (Throwable) data;
					throwable.printStackTrace();
					JSONObject object = new JSONObject(throwable.getMessage());
					String des = object.optString("description");
					int status = object.optInt("status");
					if (status>0 && !TextUtils.isEmpty(des)) {
						DisplayToast(des);
					}
				} catch (Exception e) {
					DisplayToast(((Throwable) data).getMessage());
				}
			}
		}
	};

	@Override
	protected void findViewById() {
		ibtn_back = (ImageView) findViewById(R.id.ibtn_back);
		title_right_img = (ImageView) findViewById(R.id.title_right_img);
		tv_title_name = (TextView) findViewById(R.id.title_name);
		et_register_user = (EditText) findViewById(R.id.et_register_user);
		et_register_password = (EditText) findViewById(R.id.et_register_password);
		et_confirm_password = (EditText) findViewById(R.id.et_confirm_password);
		et_verification_code = (EditText) findViewById(R.id.et_verification_code);
		btn_send_code = (Button) findViewById(R.id.btn_send_code);
		btn_finish = (Button) findViewById(R.id.btn_finish);
	}

	int agent_id = 0;

	@Override
	protected void initView() {
		title_right_img.setOnClickListener(this);
		ibtn_back.setOnClickListener(this);
		ibtn_back.setVisibility(View.VISIBLE);
		tv_title_name.setText("注册");
		btn_finish.setOnClickListener(this);
		btn_send_code.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_send_code://发送验证码
			// An empty number and a number rejected by Utils.isMobileNO each get their own toast
			// and stop the request.
			if ("".equals(et_register_user.getText().toString().trim())) {
				DisplayToast(getResources().getString(R.string.register_phone_hint));
			}
			else
			if(!Utils.isMobileNO(et_register_user.getText().toString().trim())){
				DisplayToast("请输入正确的中国大陆手机号");
			}
			else{
				//显示倒计时
				MyCountTimer timeCount = new MyCountTimer(btn_send_code, 0xFFFFCC33, 0xFF969696);
		        timeCount.start();
		        
		        sendSMSCode();
			}
			break;
		case R.id.btn_finish://注册
			// Checks run in order and stop at the first failure: phone empty, phone format,
			// password empty, confirmation empty, passwords differ after trimming, code empty.
			// Only a form that passes all six reaches the SDK.
			if ("".equals(et_register_user.getText().toString().trim())) {
				DisplayToast(getResources().getString(R.string.register_phone_hint));
			}
			else
			if(!Utils.isMobileNO(et_register_user.getText().toString().trim())){
				DisplayToast("请输入正确的中国大陆手机号");
			}
			else
			if ("".equals(et_register_password.getText().toString().trim())) {
				DisplayToast(getResources().getString(R.string.register_password_hint));
			}
			else
			if ("".equals(et_confirm_password.getText().toString().trim())) {
				DisplayToast(getResources().getString(R.string.register_confirmpassword_hint));
			}
			else
			if (!et_register_password.getText().toString().trim().equals(et_confirm_password.getText().toString().trim())) {
				DisplayToast("两次输入的密码不一致！");
			}
			else
			if ("".equals(et_verification_code.getText().toString().trim())) {
				DisplayToast(getResources().getString(R.string.verification_code_hint));
			}
			else{
				 // The code is checked by SMSSDK with country code 86, not by the server here. The
				 // outcome arrives in handler as an EVENT_SUBMIT_VERIFICATION_CODE event.
				 SMSSDK.submitVerificationCode("86", 
						 et_register_user.getText().toString().trim(), 
						 et_verification_code.getText().toString().trim());
			}
			break;
		case R.id.ibtn_back:
			finish();
			break;
		}
	}

	// 调用sdk发送短信
	public void sendSMSCode() {
		// 获取验证码
		SMSSDK.getVerificationCode("86", et_register_user.getText().toString().trim());
	}

	/**
	 * Called from handler after the SDK confirms the code. The JSON body, sent as
	 * application/json, holds the trimmed phone as username, the password's MD5 value from
	 * Utils.getMd5Value, and the code as smscode.
	 */
	public void methodRegister() {
		startProgressDialog("加载中...");
		String urlString = Constants.APIURL + "user_register.ashx";
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("username", et_register_user.getText().toString().trim());
			jsonObject.put("password",
					Utils.getMd5Value(et_register_password.getText().toString()));
			jsonObject.put("smscode", et_verification_code.getText().toString());

			StringEntity stringEntity = new StringEntity(jsonObject.toString());
			HttpUtil.post(this,urlString, stringEntity, "application/json",
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(JSONObject jsonObject) {
							try {
								int code = jsonObject.getInt("code");
								String msg = jsonObject.getString("msg");
								// A positive code is a server error. Otherwise msg is still shown
								// and the returned account fields are saved.
								if (code > 0) {
									DisplayToast(msg);
								} else {
									DisplayToast(msg);
									editor.putInt("USERID",
											jsonObject.getInt("user_id"));// 得到用户ID
									editor.putString(
											"USRERTOKEN",
											jsonObject.getString("user_token"));// 得到用户TOKEN

									// group_id comes back as a string and is parsed to an int. A
									// non-numeric value throws NumberFormatException, which is
									// caught below, so nothing is committed and the screen stays
									// open; a missing key does the same through JSONException.
									editor.putInt(
											"GROUPID",
											Integer.parseInt(jsonObject
													.getString("group_id")));

									editor.putString("MOBILE",
											jsonObject.getString("mobile"));
									editor.putString(
											"NICKNAME",
											jsonObject
													.getString("nick_name"));
									editor.putString("AVATAR",
											jsonObject.getString("avatar"));
									editor.putString("SEX",
											jsonObject.getString("sex"));
									editor.putString("USERNAME",
											jsonObject.getString("user_name"));
									// commit writes the keys synchronously before finish, so later
									// reads of USERID see the new account.
									editor.commit();
									finish();
								}
							} catch (JSONException e) {
							} catch (Exception e) {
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
			// Building the body can fail at put or at the StringEntity constructor, and either
			// exception is only printed.
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 0:
			if (data != null) {
				String ReturnString = data.getStringExtra("resultString");
				if (!ReturnString.equals("")) {
					try {

						jsonAgent = new JSONObject(ReturnString);

						ll_write_address.setVisibility(View.VISIBLE);

						agent_id = jsonAgent.getInt("agent_id");
						tv_consignee.setText(jsonAgent.getString("agent_name"));
						tv_consignee_call.setText("");
						tv_consignee_adress.setText("");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			break;
		}
	}

}
