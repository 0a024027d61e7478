package com.sollero.sunbreakfast.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sollero.sunbreakfast.ActivityManager;
import com.sollero.sunbreakfast.R;

/**
 * Base of the app's screens: the stored user (preferences "userinfo"), the image loader, a
 * progress dialog, toasts and screen changes. Each screen finds its views in findViewById() and
 * fills them in initView().
 */
public abstract class BaseActivity extends Activity {
	public static final String PREFS_NAME = "userinfo";
	protected String TAG = getClass().getSimpleName();
	protected SharedPreferences sp;
	protected SharedPreferences.Editor editor;
	protected int user_id;
	protected String user_token;
	protected String mobile;
	/** The screen's order mode, "dandian" or "week", handed on to the cart and checkout. */
	protected String ACTIVITY = "";
	protected ActivityManager aman;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	protected DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ic_launcher).showImageForEmptyUri(R.drawable.ic_launcher)
			.showImageOnFail(R.drawable.ic_launcher)
			.cacheInMemory(true).build();
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sp = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		editor = sp.edit();
		user_id = sp.getInt("USERID", 0);
		user_token = sp.getString("USRERTOKEN", "");
	}

	protected abstract void findViewById();

	protected abstract void initView();

	protected void startProgressDialog(String msg) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
		}
		progressDialog.setMessage(msg);
		progressDialog.show();
	}

	protected void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	protected void DisplayToast(String str) {
		Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
	}

	protected void openActivity(Class<?> pClass) {
		openActivity(pClass, null);
	}

	protected void openActivity(Class<?> pClass, Bundle pBundle) {
		Intent intent = new Intent(this, pClass);
		if (pBundle != null) {
			intent.putExtras(pBundle);
		}
		startActivity(intent);
	}

	/** Without a stored user, opens the login screen and answers false. */
	protected boolean check_login(Context context) {
		if (sp.getInt("USERID", 0) > 0) {
			return true;
		}
		context.startActivity(new Intent(context, LoginActivity.class));
		return false;
	}

	/** Forgets the stored user. */
	protected void exit_login() {
		editor.clear().commit();
		user_id = 0;
		user_token = "";
	}
}
