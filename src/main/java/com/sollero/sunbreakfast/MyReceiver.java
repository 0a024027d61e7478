/*
 * Rebroadcasts a JPush custom message under MainActivity's action, carrying its message and extras
 * strings, but only while MainActivity.isForeground is set; otherwise the message is dropped.
 */
package com.sollero.sunbreakfast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.sollero.sunbreakfast.ui.MainActivity;

/**
 * Receives JPush custom messages and hands them to MainActivity while it is in front.
 */
public class MyReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		// Any other JPush action, a missing extras bundle or a MainActivity in the background
		// falls through, so nothing is sent.
		if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())
				&& bundle != null && MainActivity.isForeground) {
			Intent msgIntent = new Intent(MainActivity.MESSAGE_RECEIVED_ACTION);
			msgIntent.putExtra(MainActivity.KEY_MESSAGE, bundle.getString(JPushInterface.EXTRA_MESSAGE));
			msgIntent.putExtra(MainActivity.KEY_EXTRAS, bundle.getString(JPushInterface.EXTRA_EXTRA));
			context.sendBroadcast(msgIntent);
		}
	}
}
