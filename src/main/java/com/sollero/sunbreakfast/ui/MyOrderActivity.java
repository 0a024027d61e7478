/*
 * Hosts a two-page pager of order lists, with single orders on page 0 and weekly orders on page 1.
 * Two header tabs jump to those pages, and a back button closes the screen. initView fills
 * listFragment and then hands it to the inner adapter, which reads that same list for both its
 * items and its count. The list must therefore be filled before the adapter is set.
 */
package com.sollero.sunbreakfast.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollero.sunbreakfast.R;
import com.sollero.sunbreakfast.fragment.SingleOrderFragment;
import com.sollero.sunbreakfast.fragment.WeekOrderFragment;

import java.util.ArrayList;
import java.util.List;

public class MyOrderActivity extends FragmentActivity implements View.OnClickListener{
	
	private TextView title_name,single_order,week_order;
	private ImageView ibtn_back;
	ViewPager oViewPager;
	/**
	 * Shared with MyAdapter; its index order is the page order that the tab clicks rely on.
	 */
	List<Fragment> listFragment = new ArrayList<Fragment>();
	
	@SuppressLint({ "WorldReadableFiles", "CommitPrefEdits" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_order);	
		findViewById();
		initView();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {			
		case R.id.single_order:
			oViewPager.setCurrentItem(0);
			break;
		case R.id.week_order:
			oViewPager.setCurrentItem(1);
			break;
		case R.id.ibtn_back:
			finish();
			break;
		default:
			break;
		}
	}
	
	protected void findViewById() {
		ibtn_back= (ImageView) findViewById(R.id.ibtn_back);
		title_name= (TextView) findViewById(R.id.title_name);
		single_order= (TextView) findViewById(R.id.single_order);
		week_order= (TextView) findViewById(R.id.week_order);
		oViewPager= (ViewPager) findViewById(R.id.oViewPager);
	}

	protected void initView() {
		title_name.setText(R.string.my_order);
		ibtn_back.setVisibility(View.VISIBLE);
		ibtn_back.setOnClickListener(this);
		single_order.setOnClickListener(this);
		week_order.setOnClickListener(this);
		
		
		listFragment.add(new SingleOrderFragment());
		listFragment.add(new WeekOrderFragment());
		oViewPager.setAdapter(new MyAdapter(getSupportFragmentManager()));
		// The limit equals the page count, here 2, so the pager keeps both fragments alive and
		// switching tabs does not rebuild them.
		oViewPager.setOffscreenPageLimit(listFragment.size());
		oViewPager.setCurrentItem(0);	
	}
	
	
	/**
	 * Backed directly by listFragment, so each fragment added there becomes one more page.
	 */
	public class MyAdapter extends FragmentPagerAdapter {
		public MyAdapter(FragmentManager fm) {
			super(fm);
		}
		@Override
		public Fragment getItem(int arg0) {
			return listFragment.get(arg0);
		}
		@Override
		public int getCount() {
			return listFragment.size();
		}
	}

}
