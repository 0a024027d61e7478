package com.sollero.sunbreakfast;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.sollero.sunbreakfast.entiy.IndexInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: boots the launcher activity that the manifest names, as the app's host does, and
 * prints what the home screen shows. Run with `mvn -q test -Dtest=Start`.
 */
public class Start extends TestBase {
	@Test
	public void home() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Class<?> launcher = Class.forName(launch.getComponent().getClassName());
		Activity home = Robolectric.buildActivity(launcher.asSubclass(Activity.class), launch).setup().get();
		System.out.println("Title: " + ((TextView) home.findViewById(R.id.title_name)).getText());
		ViewPager banner = (ViewPager) home.findViewById(R.id.mViewPager);
		ListView news = (ListView) home.findViewById(R.id.main_listview);
		waitFor(() -> banner.getAdapter() != null && news.getAdapter() != null);
		System.out.println("Banner: " + banner.getAdapter().getCount() + " pages");
		for (int i = 0; i < news.getAdapter().getCount(); i++) {
			IndexInfo item = (IndexInfo) news.getAdapter().getItem(i);
			System.out.println("News: " + item.title + " - " + item.zhaiyao);
		}
	}
}
