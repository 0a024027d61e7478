// Stand-in for the Umeng share SDK's Weibo callback screen, which no registry serves.
package com.umeng.socialize.media;

import android.app.Activity;
import android.os.Bundle;

/** Weibo calls this screen back after a share; with no Weibo client here it just closes. */
public class WBShareCallBackActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
