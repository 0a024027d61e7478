package com.sollero.sunbreakfast.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;

import org.apache.http.HttpEntity;

/**
 * One shared asynchronous HTTP client; replies reach the handler on the caller's thread.
 */
public class HttpUtil {
	private static AsyncHttpClient client = new AsyncHttpClient();

	public static void get(String url, AsyncHttpResponseHandler handler) {
		hold(client.get(url, handler), handler);
	}

	public static void post(Context context, String url, HttpEntity entity, String contentType,
			AsyncHttpResponseHandler handler) {
		hold(client.post(context, url, entity, contentType, handler), handler);
	}

	/**
	 * The library reaches a handler from its replies only through a weak reference, so a garbage
	 * collection could drop the replies. This keeps the handler on the caller's looper until the
	 * request is done and the replies queued ahead of the last check have run.
	 */
	private static void hold(final RequestHandle request, final AsyncHttpResponseHandler handler) {
		if (Looper.myLooper() == null) {
			return;
		}
		final Handler looper = new Handler();
		looper.post(new Runnable() {
			private final AsyncHttpResponseHandler held = handler;
			private boolean done;

			@Override
			public void run() {
				if (!done) {
					done = request.isFinished();
					looper.postDelayed(this, done ? 0 : 100);
				}
			}
		});
	}
}
