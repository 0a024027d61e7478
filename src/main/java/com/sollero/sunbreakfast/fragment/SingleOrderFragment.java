/*
 * Shows the user's orders in a pull-to-refresh, load-more list, fetching them a page at a time
 * from user_order_list.ashx. onCreateView wires the AutoListView to this fragment and starts the
 * first load; onRefresh and onLoad call LoadData with 0 or 1, which fetches page_index and either
 * replaces or appends to orderList. orderList is the same list the FragmentAdapter shows, so
 * LoadData changes it in place and then notifies the adapter. Tapping an order opens
 * OrderDetailsActivity with that order passed as a serializable extra.
 */
package com.sollero.sunbreakfast.fragment;

import android.content.Intent;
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
import com.sollero.sunbreakfast.ui.OrderDetailsActivity;
import com.sollero.sunbreakfast.utils.HttpUtil;
import com.sollero.sunbreakfast.view.AutoListView;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SingleOrderFragment extends BaseFragment implements
		AutoListView.OnRefreshListener, AutoListView.OnLoadListener {
	private View singleView;
	private AutoListView lvSingle;
	/**
	 * Next page to request; starts at 1, goes up by one after each parsed page, and is set back to
	 * 1 by onRefresh.
	 */
	int page_index = 1;
	/**
	 * Page total from the last accepted response; while it is 0, before any reply, onLoad does
	 * nothing.
	 */
	int PageCount = 0;
	FragmentAdapter fAdapter;
	/**
	 * The adapter is given this exact list, so LoadData must mutate it with clear and addAll
	 * rather than replace it, or the adapter would keep showing the old one.
	 */
	List<MyOrders> orderList = new ArrayList<MyOrders>();

	public SingleOrderFragment() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		singleView = inflater
				.inflate(R.layout.single_order_fragment, container, false);
		lvSingle = (AutoListView) singleView.findViewById(R.id.single_order_list);
		fAdapter = new FragmentAdapter(getActivity(), orderList, imageLoader, options);
		lvSingle.setAdapter(fAdapter);
		lvSingle.setOnRefreshListener(this);
		lvSingle.setOnLoadListener(this);
		lvSingle.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// List positions run one ahead of orderList indexes (position 1 is
				// orderList.get(0)); the position just past the last order is skipped.
				if (position - 1 == orderList.size()) {
					return;
				}
				MyOrders model = orderList.get(position - 1);
				Intent intent = new Intent(getActivity(),
						OrderDetailsActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("MyOrders", model);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		// The first load uses page_index 1 and replaces the list.
		LoadData(0);
		return singleView;
	}

	public void LoadData(final int what) {
		// The user id is re-read from preferences on each call, 0 if none is stored.
		user_id = sp.getInt("USERID", 0);
		startProgressDialog("加载中...");
		String urlString = Constants.APIURL + "user_order_list.ashx?user_id="
				+ user_id + "&page_index=" + page_index;
		HttpUtil.get(urlString, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				try {
					JSONObject jsonobj = new JSONObject(content);
					int code = jsonobj.getInt("code");
					String msg = jsonobj.getString("msg");
					// A positive code is treated as a refusal: the message is shown and neither
					// the list nor page_index changes.
					if (code > 0) {
						DisplayToast(msg);
					} else {
						JSONArray jsonArray = jsonobj.getJSONArray("Orders");
						List<MyOrders> result = new ArrayList<MyOrders>();
						// Taken before parsing, so PageCount updates even if the orders then fail
						// to parse.
						PageCount = jsonobj.getInt("PageCount");
						try {
							result = MyOrdersBll.getJSONlist(jsonArray);
							// This advances only when the array parses. On a parse error the list is
							// left as it was.
							page_index++;
						} catch (Exception e) {
							e.printStackTrace();
							return;
						}
						// 0 replaces the list with this page, 1 appends it; any other value
						// changes no list but still reports the size.
						switch (what) {
						case 0:// 刷新
							lvSingle.onRefreshComplete();
							orderList.clear();
							orderList.addAll(result);
							break;
						case 1:// 加载
							lvSingle.onLoadComplete();
							orderList.addAll(result);
							break;
						default:
							break;
						}
						lvSingle.setResultSize(result.size());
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
				if (what == 0) lvSingle.onRefreshComplete(); else if (what == 1) lvSingle.onLoadComplete();
			}
		});

	}

	@Override
	public void onLoad() {
		// Example: with PageCount 3, pages 2 and 3 are fetched in turn; after page 3 page_index is
		// 4 and loading stops.
		if (page_index <= PageCount) {
			LoadData(1);
		}
	}

	@Override
	public void onRefresh() {
		// Reset first so the refresh requests page 1 and the replaced list starts over.
		page_index = 1;
		LoadData(0);
	}
}
