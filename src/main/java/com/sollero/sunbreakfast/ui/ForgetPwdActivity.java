/*
 * Lets a user reset a forgotten password by phone. The send-code button checks the mobile number
 * and asks SMSSDK to text a verification code to it, and the finish button checks the new password
 * fields and submits that code to SMSSDK for checking. SMSSDK reports each outcome to an
 * EventHandler, which copies it into a Message for the activity's Handler. When a code check
 * succeeds, the Handler calls methodRegister, which posts the mobile, the MD5-hashed new password
 * and the code to the server. onCreate must initialise the SDK and register the listener before
 * any button is used.
 */
package com.sollero.sunbreakfast.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
 * 
 * @ClassName: ForgetPwdActivity
 * @Description: 忘记密码界面
 * 
 */
public class ForgetPwdActivity extends BaseActivity implements View.OnClickListener {
	private ImageView ibtn_back;
	private TextView tv_title_name;
	private EditText et_new;
	private EditText et_confirm;
	private EditText et_register_user;
	private EditText et_verification_code;
	private Button btn_finish;
	private Button btn_sendcode;
	// 应用的APPKEY
	private static String APPKEY = "YOUR_APP_KEY";
	private static String APPSECRET = "YOUR_APP_SECRET";

	@Override
	@SuppressLint({ "WorldReadableFiles", "CommitPrefEdits" })
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgetpwd);
		// 将App Key和App Secret应用到SDK中
		SMSSDK.initSDK(this, APPKEY, APPSECRET);
		// 注册监听事件

		EventHandler eh = new EventHandler() {
			@Override
			public void afterEvent(int event, int result, Object data) {

				// The event goes in arg1, the result in arg2 and the payload in obj, the same
				// slots handleMessage reads back. Posting through the Handler moves the callback
				// onto the thread that created the Handler, so toasts and the follow-up request
				// run there.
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
		// Removes the SDK event handlers so that SMSSDK callbacks no longer reach this activity's
		// Handler after the screen is gone.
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
			// For any result other than RESULT_COMPLETE, data is treated as a Throwable whose
			// message is parsed as JSON. If status is above zero and description is non-empty, the
			// description is shown, for example {"status":1,"description":"x"} shows "x". If the
			// message is not valid JSON, the raw message is shown. Otherwise nothing is shown.
			if (result == SMSSDK.RESULT_COMPLETE) {
				System.out.println("----" + event);

				// The password reset request is sent only after SMSSDK has accepted the code, so a
				// wrong code never reaches the server.
				if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {// 提交验证码成功

					if (result == SMSSDK.RESULT_COMPLETE) {
						methodRegister();
					}

				} else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
					DisplayToast("验证码已经发送");
				} else if (event == SMSSDK.EVENT_GET_SUPPORTED_COUNTRIES) {// 返回支持发送验证码的国家列表
					DisplayToast("获取国家列表成功");

					System.out.println("+++" + getApplicationContext());
				} else if (event == SMSSDK.RESULT_ERROR) {
					DisplayToast("------");
				}
			} else {
				((Throwable) data).printStackTrace();
				Throwable throwable = (Throwable) data;

				try {
					throwable.printStackTrace();
					JSONObject object = new JSONObject(throwable.getMessage());
					String des = object.optString("description");
					int status = object.optInt("status");
					if (status > 0 && !TextUtils.isEmpty(des)) {
						DisplayToast(des);
						return;
					}
				} catch (Exception e) {
					DisplayToast(throwable.getMessage());
				}
			}
		}
	};

	@Override
	protected void findViewById() {
		ibtn_back = (ImageView) this.findViewById(R.id.ibtn_back);
		tv_title_name = (TextView) this.findViewById(R.id.title_name);
		et_register_user = (EditText) this.findViewById(R.id.et_register_user);
		et_verification_code = (EditText) this
				.findViewById(R.id.et_verification_code);
		btn_sendcode = (Button) this.findViewById(R.id.btn_send_code);
		btn_finish = (Button) this.findViewById(R.id.btn_finish);
		et_new = (EditText) this.findViewById(R.id.et_new);
		et_confirm= (EditText) this.findViewById(R.id.et_confirm);
	}

	@Override
	protected void initView() {
		ibtn_back.setOnClickListener(this);
		btn_finish.setOnClickListener(this);
		btn_sendcode.setOnClickListener(this);
		tv_title_name.setText("忘记密码");

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtn_back:
			finish();
			break;
		case R.id.btn_send_code:
			// The trimmed number must be non-empty and pass Utils.isMobileNO before the timer
			// starts or a code is requested, so a bad number does neither.
			if ("".equals(et_register_user.getText().toString().trim())) {
				DisplayToast(getResources()
						.getString(R.string.register_phone_hint));
				return;
			}
			if (!Utils.isMobileNO(et_register_user.getText().toString().trim())) {
				DisplayToast("请输入正确的中国大陆手机号");
				return;
			}
			// The timer is started on the send button before the request goes out. Whether sending
			// succeeded is reported later, through the Handler.
			MyCountTimer timeCount = new MyCountTimer(btn_sendcode, 0xfff30008,
					0xff969696);
			timeCount.start();
			sendSMSCode();
			break;
		case R.id.btn_finish:

			// Checks run in order: phone, new password, confirmation, match, then code. The first
			// check that fails shows a toast and returns. Both passwords are measured after
			// trimming, so "abc12" (5 characters) is rejected, while " abcdef " trims to 6
			// characters and passes.
			if ("".equals(et_register_user.getText().toString().trim())) {
				DisplayToast(getResources()
						.getString(R.string.register_phone_hint));
				return;
			}
			if (!Utils.isMobileNO(et_register_user.getText().toString().trim())) {
				DisplayToast("请输入正确的中国大陆手机号");
				return;
			}
			if ("".equals(et_new.getText().toString()
					.trim())) {
				DisplayToast("请输入您的新密码！");
				return;
			}
			if (et_new.getText()
					.toString().trim().length() < 6) {
				DisplayToast("密码不能少于6位！");
				return;
			}
			if ("".equals(et_confirm.getText().toString()
					.trim())) {
				DisplayToast("请再次输入您的新密码！");
				return;
			}
			if (et_confirm.getText()
					.toString().trim().length() < 6) {
				DisplayToast("密码不能少于6位！");
				return;
			}
			if (!et_new.getText().toString().trim()
					.equals(et_confirm.getText().toString().trim())) {
				DisplayToast("两次输入的新密码不一致！");
				return;
			}

			// Once the code is present, it is sent to SMSSDK together with the phone number and
			// country code 86. The reset itself waits for EVENT_SUBMIT_VERIFICATION_CODE to
			// complete in the Handler.
			if ("".equals(et_verification_code.getText().toString()
					.trim())) {
				DisplayToast(getResources().getString(
						R.string.verification_code_hint));
				return;
			}
			// 调用submitVerificationCode 方法将刚才输入的手机号码和验证码 传入
			SMSSDK.submitVerificationCode("86", et_register_user.getText()
					.toString().trim(), et_verification_code.getText()
					.toString().trim());
			break;
		}
	}

	/**
	 * 
	 * @Title: sendSMSCode
	 * @Description:调用:
	 *                   getVerificationCode(String country,String phone)获取验证码，可以传入国家号和手机号
	 */
	public void sendSMSCode() {
		// The country code is always 86, matching the mainland-China number check done before this
		// call.
		SMSSDK.getVerificationCode("86", et_register_user.getText().toString().trim());

	}

	/**
	 * 
	 * @Title: methodRegister
	 * @Description:提交新密码
	 */
	public void methodRegister() {
		// The progress dialog opened here is closed in onFinish, whatever the outcome of the
		// request.
		startProgressDialog("加载中...");
		String urlString = Constants.APIURL + "user_forget_password.ashx";
		try {
			JSONObject jsonObject = new JSONObject();

			jsonObject.put("mobile", et_register_user.getText().toString().trim());
			jsonObject.put("password", Utils.getMd5Value(et_new.getText()
					.toString()));
			jsonObject.put("smscode", et_verification_code.getText().toString());

			// This StringEntity constructor declares UnsupportedEncodingException, which is why
			// the outer catch lists it alongside JSONException.
			final StringEntity stringEntity = new StringEntity(
					jsonObject.toString());

			HttpUtil.post(this, urlString, stringEntity, "application/json",
					new JsonHttpResponseHandler() {

						@Override
						public void onSuccess(JSONObject jsonObject) {
							try {
								int code = jsonObject.getInt("code");
								String msg = jsonObject.getString("msg");

								// A code above zero means the server refused the request: its msg
								// is shown and the screen stays open. Zero or below shows msg and
								// closes the screen.
								if (code > 0) {
									DisplayToast(msg);
								} else {
									DisplayToast(msg);
									finish();
								}
							} catch (JSONException e) {
							} catch (Exception e) {
							}
						};

						@Override
						public void onFailure(Throwable e) {
							DisplayToast(e.toString());
						};

						@Override
						public void onFinish() {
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
