/*
 * Lists the user's orders page by page from user_order_list.ashx in an AutoListView with
 * pull-to-refresh and load-more. onCreateView binds the adapter to orderList and loads page 1;
 * onRefresh resets page_index and calls LoadData(0), while onLoad calls LoadData(1) as long as
 * pages remain. LoadData requests 20 orders per page, then replaces or appends to orderList in
 * place and notifies the adapter. Item taps are received but do nothing beyond the bounds check.
 */
package com.sollero.sunbreakfast.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.sollero.sunbreakfast.Constants;
import com.sollero.sunbreakfast.R;
import com.sollero.sunbreakfast.adapter.FragmentAdapter;
import com.sollero.sunbreakfast.bean.MyOrdersBll;
import com.sollero.sunbreakfast.entiy.MyOrders;
import com.sollero.sunbreakfast.ui.BaseFragment;
import com.sollero.sunbreakfast.utils.HttpUtil;
import com.sollero.sunbreakfast.view.AutoListView;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WeekOrderFragment extends BaseFragment implements
		AutoListView.OnRefreshListener, AutoListView.OnLoadListener {

	private View weekView;
	private AutoListView lvWeek;
	/**
	 * Page to request next; moves up only after a page parses and is set back to 1 by onRefresh.
	 */
	int page_index = 1;
	/**
	 * Total pages from the last accepted response; while it is 0, before the first reply, onLoad
	 * sends no request.
	 */
	int PageCount = 0;
	FragmentAdapter fAdapter;
	/**
	 * Shared with fAdapter, so it is only cleared and appended to, never reassigned.
	 */
	List<MyOrders> orderList = new ArrayList<MyOrders>();

	public WeekOrderFragment() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		weekView = inflater
				.inflate(R.layout.week_order_fragment, container, false);
		lvWeek = (AutoListView) weekView.findViewById(R.id.week_order_list);
		fAdapter = new FragmentAdapter(getActivity(), orderList, imageLoader, options);
		lvWeek.setAdapter(fAdapter);
		lvWeek.setOnRefreshListener(this);
		lvWeek.setOnLoadListener(this);
		lvWeek.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions are one ahead of orderList indexes; the one past the last order
				// returns early, and other taps also do nothing.
				if (position - 1 == orderList.size()) {
					return;
				}
			}
		});
		LoadData(0);
		return weekView;
	}

	public void LoadData(final int what) {
		startProgressDialog("加载中...");
		// user_id and user_token come from the fragment's own fields and are not re-read here;
		// every request asks for 20 orders with action=0.
		String urlString = Constants.APIURL
				+ "user_order_list.ashx?user_id=" + user_id
						+ "&user_token=" + user_token
						+ "&page_index=" + page_index
						+"&page_size=20"+"&action=0";
		HttpUtil.get(urlString, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				try {
					JSONObject jsonobj = new JSONObject(content);
					int code = jsonobj.getInt("code");
					String msg = jsonobj.getString("msg");
					// A positive code shows the server message and leaves both orderList and
					// page_index untouched.
					if (code > 0) {
						DisplayToast(msg);
					} else {
						JSONArray jsonArray = jsonobj.getJSONArray("Orders");
						List<MyOrders> result = new ArrayList<MyOrders>();
						// Read before parsing, so a reply whose orders fail to parse still updates
						// PageCount.
						PageCount = jsonobj.getInt("PageCount");
						try {
							result = MyOrdersBll.getJSONlist(jsonArray);
							// If parsing fails, page_index stays put, so the next load asks for
							// the same page again, and the list is left as it was.
							page_index++;
						} catch (Exception e) {
							e.printStackTrace();
							return;
						}

						// what=0 swaps in this page as the whole list, what=1 appends it.
						switch (what) {
						case 0:// 刷新
							lvWeek.onRefreshComplete();
							orderList.clear();
							orderList.addAll(result);
							break;
						case 1:// 加载
							lvWeek.onLoadComplete();
							orderList.addAll(result);
							break;
						default:
							break;
						}
						lvWeek.setResultSize(result.size());
						fAdapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					Log.e("hck", e.toString());
				}
			}

			@Override
			public void onFailure(Throwable e) {
				DisplayToast(e.toString());
			}

			@Override
			public void onFinish() {
				// 结束，关闭ProgressDialog
				stopProgressDialog();
				// Also ends a refresh or load that failed or was refused.
				if (what == 0) lvWeek.onRefreshComplete(); else if (what == 1) lvWeek.onLoadComplete();
			}
		});

	}

	@Override
	public void onLoad() {
		// Example: with PageCount 2, after page 1 parses page_index is 2 and one more load runs;
		// after that it is 3 and loading stops.
		if (page_index <= PageCount) {
			LoadData(1);
		}
	}

	@Override
	public void onRefresh() {
		page_index = 1;
		LoadData(0);
	}
}
