// Stand-in for the JPush Android SDK (push messages), which no registry serves: the members the app calls.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;

/**
 * After init, a custom message that reaches this stand-in (receiveCustomMessage, in place of
 * JPush's push service) is broadcast to the app as JPush broadcasts it.
 */
public class JPushInterface {
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
	private static Context appContext;

	public static void init(Context context) {
		appContext = context.getApplicationContext();
	}

	public static void onResume(Context context) {
		// JPush counts screen visits here for its statistics; the stand-in keeps none.
	}

	public static void onPause(Context context) {
		// Paired with onResume; nothing to count.
	}

	public static void receiveCustomMessage(String message, String extras) {
		if (appContext == null) {
			return;
		}
		Intent intent = new Intent(ACTION_MESSAGE_RECEIVED);
		intent.setPackage(appContext.getPackageName());
		intent.putExtra(EXTRA_MESSAGE, message);
		intent.putExtra(EXTRA_EXTRA, extras);
		appContext.sendBroadcast(intent);
	}
}
