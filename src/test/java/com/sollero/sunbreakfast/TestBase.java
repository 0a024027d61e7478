package com.sollero.sunbreakfast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sollero.sunbreakfast.stub.StubServer;
import com.sollero.sunbreakfast.ui.BaseActivity;
import com.sollero.sunbreakfast.utils.Utils;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Base of the app's tests: the stub server runs in-process on a free port and Constants.APIURL
 * points at it; replies reach the app on the main looper, which waitFor runs.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class TestBase {
	static {
		if (System.getProperty("sunbreakfast.apiurl") == null) {
			System.setProperty("sunbreakfast.apiurl", "http://127.0.0.1:" + StubServer.start(0) + "/");
		}
	}

	/** Runs the main looper until the condition holds, for at most twenty seconds. */
	public static void waitFor(BooleanSupplier condition) {
		for (int i = 0; i < 800 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("condition not reached", condition.getAsBoolean());
	}

	/** Calls the stub server directly (GET when body is null) and answers its JSON reply. */
	protected static JSONObject call(String path, String body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(Constants.APIURL + path).openConnection();
		if (body != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/json");
			try (OutputStream out = c.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
		}
		try (InputStream in = c.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	protected static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(BaseActivity.PREFS_NAME, Context.MODE_PRIVATE);
	}

	protected static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	protected static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** The given TextViews of a view, joined by "|". */
	protected static String texts(View view, int... ids) {
		StringBuilder s = new StringBuilder();
		for (int id : ids) {
			s.append(s.length() == 0 ? "" : "|").append(text(view, id));
		}
		return s.toString();
	}

	/** Checks that the intent starts cls, then creates, starts and resumes it. */
	protected static <T extends Activity> T open(Class<T> cls, Intent intent) {
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	protected static void tap(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** Clicks the view and answers the activity it started, if any. */
	protected static Intent click(Activity a, int id) {
		a.findViewById(id).performClick();
		return shadowOf(a).getNextStartedActivity();
	}

	/** Registers a new user on the server and stores it as the app's logged-in user; answers its id. */
	protected static int loginNewUser(String mobile) throws Exception {
		JSONObject user = call("user_register.ashx", new JSONObject().put("username", mobile)
				.put("password", Utils.getMd5Value("secret1")).put("smscode", "1234").toString());
		prefs().edit().putInt("USERID", user.getInt("user_id")).putString("USRERTOKEN", user.getString("user_token"))
				.putString("USERNAME", mobile).commit();
		return user.getInt("user_id");
	}

	/** Logs in a new user whose pickup points on the server are the given ones; answers its id. */
	protected static int userWithPoints(String mobile, int... points) throws Exception {
		int id = loginNewUser(mobile);
		for (int point : points) {
			call("user_pickup_edit.ashx", new JSONObject().put("user_id", id).put("service_id", point).toString());
		}
		return id;
	}
}
