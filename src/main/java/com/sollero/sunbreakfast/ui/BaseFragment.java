/*
 * Gives fragments the same login state as the screens by reading BaseActivity's preferences file
 * in onCreate, plus a single reusable progress dialog and toasts. The user id and token are read
 * once per fragment creation, so a later login is not seen until the fragment is created again.
 */
package com.sollero.sunbreakfast.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sollero.sunbreakfast.R;

/**
 * Base of the order list pages: the stored user id and token, the image loader, a progress dialog
 * and toasts, as BaseActivity gives the screens.
 */
public class BaseFragment extends Fragment {
	protected SharedPreferences sp;
	protected int user_id;
	protected String user_token;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	protected DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ic_launcher).showImageForEmptyUri(R.drawable.ic_launcher)
			.showImageOnFail(R.drawable.ic_launcher)
			.cacheInMemory(true).build();
	private ProgressDialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getActivity() is set by the time onCreate runs, and the file name is shared with
		// BaseActivity so both read what login stored.
		sp = getActivity().getSharedPreferences(BaseActivity.PREFS_NAME, Context.MODE_PRIVATE);
		user_id = sp.getInt("USERID", 0);
		// The keys must match those BaseActivity reads exactly, or the id and token come back as 0
		// and "".
		user_token = sp.getString("USRERTOKEN", "");
	}

	protected void startProgressDialog(String msg) {
		// The dialog is created once and reused, so repeated starts only change its message.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(getActivity());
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
		Toast.makeText(getActivity(), str, Toast.LENGTH_SHORT).show();
	}
}
