/*
 * Shows the user's profile for editing and posts the changed nickname, sex and mobile back to the
 * server. A UserInfo model arrives as a serializable intent extra and fills the form in initView.
 * The avatar image comes from the stored AVATAR preference instead. On submit, onClick first
 * copies the three fields into members and then loadData sends them as JSON. When the reply code
 * is zero or below, those copied members are written to shared preferences and the screen closes.
 * onResume reloads the stored user id and token and then refills the form.
 */
package com.sollero.sunbreakfast.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollero.sunbreakfast.Constants;
import com.sollero.sunbreakfast.R;
import com.sollero.sunbreakfast.entiy.UserInfo;
import com.sollero.sunbreakfast.utils.HttpUtil;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的个人信息编辑
 */
public class MyInfoEditActivity extends BaseActivity implements View.OnClickListener {
	private TextView tv_name;
	private EditText et_sex,et_nick_name,et_mobile;
	Button btn_submit;
	private ImageView ibtn_back,iv_avatar;
    private TextView title_name;
    private RelativeLayout rl_avatar;
    
    /**
     * Snapshots of the form taken at submit time; the success handler stores these, not the live
     * fields, in preferences.
     */
    String nick_name,true_name,sex,mobile;
    int user_type,age=0;
    String parentname="",parenttel="",parentaddress="";

	@SuppressLint({ "WorldReadableFiles", "CommitPrefEdits" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myinfo_edit);
		findViewById();
		initView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Re-read on every resume, so loadData always sends the latest stored id and token.
		user_id=sp.getInt("USERID", 0);
		user_token=sp.getString("USRERTOKEN", "");	
		initView();
	}
	
	@Override
	protected void findViewById() {
		ibtn_back     = (ImageView)findViewById(R.id.ibtn_back);
		title_name    = (TextView)findViewById(R.id.title_name);
		tv_name       = (TextView)findViewById(R.id.tv_name);
		et_sex        = (EditText)findViewById(R.id.et_sex);
		et_nick_name  = (EditText)findViewById(R.id.et_nick_name);
		et_mobile     = (EditText)findViewById(R.id.et_mobile);
		btn_submit    = (Button)findViewById(R.id.btn_submit);
		iv_avatar     = (ImageView)findViewById(R.id.iv_avatar);
		rl_avatar= (RelativeLayout)findViewById(R.id.rl_avatar);
	}
	
	@Override
	protected void initView() {
		title_name.setText("编辑个人信息");
		ibtn_back.setVisibility(View.VISIBLE);
		ibtn_back.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
		rl_avatar.setOnClickListener(this);			
		
		// Requires the starting intent to carry extras holding a UserInfo under userModel. Because
		// onResume also calls initView, the fields are reset to the model values each time the
		// screen returns to the front, for example after the avatar picker.
		UserInfo model=(UserInfo) getIntent().getExtras().getSerializable("userModel");
		tv_name.setText(model.user_name);
		et_sex.setText(model.sex);
		et_nick_name.setText(model.nick_name);
		et_mobile.setText(model.mobile);
		// The avatar URL is read from the AVATAR preference, not from the model.
		imageLoader.displayImage(sp.getString("AVATAR", ""), iv_avatar, options);
	}
	/**
	 * 修改个人信息
	 */
	private void loadData() {
		startProgressDialog("加载中...");
		final String urlString = Constants.APIURL + "user_info_edit.ashx";
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("user_id", user_id);
			jsonObject.put("user_token", user_token);
			jsonObject.put("nick_name", et_nick_name.getText());
			jsonObject.put("sex", et_sex.getText());
			jsonObject.put("mobile", et_mobile.getText());
			// The body is encoded as UTF-8 so non-ASCII text such as Chinese characters is sent
			// intact.
			StringEntity stringEntity = new StringEntity(jsonObject.toString(),"utf-8");
			HttpUtil.post(this, urlString,stringEntity, "application/json", new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(JSONObject arg0) {
					try {
						int code = arg0.getInt("code");
						String message=arg0.getString("msg");		
						// A positive code means the edit was refused: only the message is shown
						// and the screen stays open. Zero or below counts as success.
						if (code>0) {				
							DisplayToast(message);
						}else{
							DisplayToast(message);
							// Stores the values captured in onClick so later reads of MOBILE,
							// NICKNAME and SEX see the edit; commit writes synchronously before
							// finish closes the screen.
							editor.putString("MOBILE", mobile);
                            editor.putString("NICKNAME", nick_name);
                            editor.putString("SEX", sex);
                            editor.commit();			
							finish();
						}
					} catch (JSONException e) {
						Log.e("hck",e.toString());
					}catch (Exception e) {
						Log.e("hck",e.toString());
					}
				}
				@Override
				public void onFailure(Throwable error) {	
					DisplayToast(error.toString());
				}
				@Override
				public void onFinish() {
					// Runs after either success or failure, so the dialog opened at the start of
					// loadData is always closed.
					stopProgressDialog();
				}			
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}	
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_avatar:
			openActivity(CameraOrPhotoActivity.class);
			break;
		case R.id.btn_submit:
			// The fields are copied before loadData so the success handler stores exactly what was
			// sent.
			nick_name=et_nick_name.getText().toString();
			sex=et_sex.getText().toString();
			mobile=et_mobile.getText().toString();
			loadData();
			break;
		case R.id.ibtn_back:
			finish();
			break;
		default:
			break;
		}
	}
}
