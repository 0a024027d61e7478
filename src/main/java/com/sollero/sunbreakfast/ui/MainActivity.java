/*
 * Builds the home screen: an auto-rotating image banner with indicator dots, a list of articles,
 * and tiles that open the ordering screens. One network call to index.ashx fills both the banner
 * (AdWords) and the list (Article). A background thread steps a shared page index about every two
 * seconds and posts it to a Handler on the main thread. Touching the banner pauses that stepping,
 * and onDestroy stops the thread. The activity also registers a receiver that turns push
 * broadcasts into toasts, and it reports its foreground state to the push library.
 */
package com.sollero.sunbreakfast.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.sollero.sunbreakfast.Constants;
import com.sollero.sunbreakfast.R;
import com.sollero.sunbreakfast.adapter.MainListAdapter;
import com.sollero.sunbreakfast.bean.IndexInfoBll;
import com.sollero.sunbreakfast.entiy.IndexInfo;
import com.sollero.sunbreakfast.utils.ExampleUtil;
import com.sollero.sunbreakfast.utils.HttpUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements View.OnClickListener {
	private ViewPager mViewPager;
	private TextView tv_title_name;
	private ImageView ibtn_location;
	private FrameLayout fl;
	private RelativeLayout rl_single_order;//订早餐
	private RelativeLayout rl_week_recommended;//一周推荐
	private RelativeLayout rl_company_order;//企业点餐
	private RelativeLayout rl_near_query;//附近搜索
	private ImageView title_personal;
	/**
	 * Banner items. initAdWords replaces this list, and its size is the wrap-around bound for the
	 * rotation index.
	 */
	private List<IndexInfo> AdWords = new ArrayList<IndexInfo>();// 广告栏
	private ListView mListView;// 主页信息 list
	private MainListAdapter mlAdapter;
	private LinearLayout viewpager_yindao;

	/**
	 * One dot per banner item, filled by initAdWords. setImageBackground indexes it by page
	 * position.
	 */
	private ImageView[] mIndicators;

	/**
	 * Cleared while a finger is down or moving on the banner. While it is false the rotation
	 * thread posts nothing and the index does not advance.
	 */
	private volatile boolean isContinue = true;
	/** Set in onDestroy; the rotation thread stops when it sees it. */
	private volatile boolean destroyed = false;
	/**
	 * Page the rotation shows next. The rotation thread reads and advances it, so it is an
	 * AtomicInteger.
	 */
	private AtomicInteger what = new AtomicInteger(0);
	/**
	 * A quarter of the screen height, passed to MainListAdapter as the minimum height for article
	 * images.
	 */
	int minHeight = 0;// 资讯图片最小高度

	public static final String MESSAGE_RECEIVED_ACTION = "com.sollero.sunbreakfast.MESSAGE_RECEIVED_ACTION";
	public static final String KEY_TITLE = "title";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";
	/**
	 * True between onResume and onPause. It is public and static, so code outside this activity
	 * can read it without an instance.
	 */
	public static boolean isForeground = false;

	private MessageReceiver mMessageReceiver;

	public List<IndexInfo> TopNews = new ArrayList<IndexInfo>();
	ScrollView mScrollView;

	@SuppressLint("HandlerLeak")
	private final Handler viewHandler = new Handler() {
		public void handleMessage(Message msg) {
			mViewPager.setCurrentItem(msg.what);
			super.handleMessage(msg);
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// findViewById must run before initView, because initView uses the views it stores.
		// initView also starts the rotation thread and the data load.
		findViewById();
		initView();
		
		registerMessageReceiver(); // used for receive msg
		init();
	}

	@Override
	protected void findViewById() {
		tv_title_name = (TextView) findViewById(R.id.title_name);
		ibtn_location = (ImageView) findViewById(R.id.ibtn_location);
		title_personal = (ImageView) findViewById(R.id.title_personal);
		mViewPager = (ViewPager) findViewById(R.id.mViewPager);
		viewpager_yindao = (LinearLayout) findViewById(R.id.viewpager_yindao);
		fl = (FrameLayout) findViewById(R.id.fl);
		mListView = (ListView) findViewById(R.id.main_listview);
		rl_single_order = (RelativeLayout) findViewById(R.id.rl_single_order);
	    rl_week_recommended = (RelativeLayout) findViewById(R.id.rl_week_recommended);
		rl_company_order = (RelativeLayout) findViewById(R.id.rl_company_order);
		rl_near_query = (RelativeLayout) findViewById(R.id.rl_near_query);
	}

	@Override
	protected void initView() {
		ibtn_location.setVisibility(View.GONE);
		title_personal.setVisibility(View.VISIBLE);
		
		
		ibtn_location.setOnClickListener(this);
		title_personal.setOnClickListener(this);
		rl_single_order.setOnClickListener(this);
		rl_week_recommended.setOnClickListener(this);
		rl_company_order.setOnClickListener(this);
		rl_near_query.setOnClickListener(this);
		tv_title_name.setText(R.string.main_title_name);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// 设置广告栏大小
		int screenHeigh = dm.heightPixels / 3;
		
		// On a 1920-pixel-tall screen the banner frame gets a minimum of 640 pixels and minHeight
		// is 480.
		minHeight = dm.heightPixels / 4;
		fl.setMinimumHeight(screenHeigh);
		mViewPager.setCurrentItem(0);
		mViewPager.setOnPageChangeListener(new MyPageChangeListener());
		// Returning false lets the ViewPager still handle the swipe. ACTION_UP and any other
		// action, such as a cancel, resume the rotation.
		mViewPager.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 手指按下或拖动时暂停自动轮播
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_MOVE:
					isContinue = false;
					break;

				case MotionEvent.ACTION_UP:
					isContinue = true;
					break;
				default:
					isContinue = true;
					break;
				}
				return false;
			}
		});
		// Rotation thread: it posts the current index to viewHandler, then whatOption advances it
		// and waits 2 s. It ends once the activity is destroyed.
		new Thread(new Runnable() {
			@SuppressWarnings("static-access")
			@Override
			public void run() {
				// Sends the page index only while isContinue holds. whatOption then advances the
				// index and sleeps, which sets the pace.
				while (!destroyed) {
					if (isContinue) {
						viewHandler.sendEmptyMessage(what.get());
						whatOption();
					}
				}
			}
		}).start();

		loadData();
	}

	/**
	 * Advances the shared index and wraps it at the banner count, then sleeps two seconds. With 3
	 * banners the index goes 0, 1, 2, then 3, which is above 2, so 3 is subtracted and it returns
	 * to 0. An interrupt only cuts the sleep short.
	 */
	private void whatOption() {
		what.incrementAndGet();
		int size = AdWords.size();
		if (what.get() > AdWords.size() - 1) {
			what.getAndAdd(-size);
		}
		try {
			Thread.sleep(2000);
		} catch (InterruptedException e) {
		}
	}

	/**
	 * 设置选中的tip的背景
	 * 
	 * @param selectItemsIndex
	 */
	private void setImageBackground(int selectItemsIndex) {
		// Gives the dot at the selected index the baidian background and every other dot huidian.
		// It expects mIndicators to have been built by initAdWords.
		for (int i = 0; i < mIndicators.length; i++) {
			if (i == selectItemsIndex) {
				mIndicators[i].setBackgroundResource(R.drawable.baidian);
			} else {
				mIndicators[i].setBackgroundResource(R.drawable.huidian);
			}
		}
	}

	private void loadData() {
		// The dialog opened here is closed in onFinish, so it closes after success and after
		// failure alike.
		startProgressDialog("加载中...");
		String urlString = Constants.APIURL+"index.ashx";
		HttpUtil.get(urlString, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String content) {
					   try {
		     		   JSONObject jsonobj = new JSONObject(content);
					   int code = jsonobj.getInt("code");
			    	   // A code above zero is treated as a refusal. Any other code parses both
			    	   // arrays.
			    	   if (code>0) {
			    		   DisplayToast("加载失败");
					   }else {
									
							// A missing AdWords key throws here, before Article is read. The outer
							// catch logs it and shows 加载失败, and the news list stays empty.
							initAdWords(jsonobj.getJSONArray("AdWords"));
							initTopNews(jsonobj.getJSONArray("Article"));
							//让scrollview返回顶部
							mScrollView = (ScrollView) findViewById(R.id.mScrollView);
							mScrollView.smoothScrollTo(0, 0);
						}
		             } catch (Exception e) {
		     			Log.e("hck", e.toString());
		     			DisplayToast("加载失败");
		     		}
				}
				
				@Override
				public void onFailure(Throwable e) {
					DisplayToast(e.toString());
				}
				
				@Override
				public void onFinish() {
					stopProgressDialog();//取消等待对话框
				}
		});
	}

	private void initAdWords(JSONArray arrayResults) {
		// The empty list stays in place if getJSONlist throws, so the rotation wraps against size
		// 0 instead of the old count.
		AdWords = new ArrayList<IndexInfo>();
		try {
			AdWords = IndexInfoBll.getJSONlist(arrayResults);
			// 将点点加入到ViewGroup中
			mIndicators = new ImageView[AdWords.size()];
			for (int i = 0; i < AdWords.size(); i++) {
				ImageView image = new ImageView(this);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						20, 20);
				if (i != 0)
					params.setMargins(5, 5, 0, 5);
				image.setLayoutParams(params);
				mIndicators[i] = image;
				if (i == 0) {
					mIndicators[i].setBackgroundResource(R.drawable.baidian);
				} else {
					mIndicators[i].setBackgroundResource(R.drawable.huidian);
				}
				viewpager_yindao.addView(image);
			}
			// The adapter is set only after the dots exist, so the first onPageSelected callback
			// has an indicator array to update.
			mViewPager.setAdapter(new MyAdapter(this, AdWords, imageLoader,
					options));
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void initTopNews(JSONArray arrayResults) {
		try {
			// Held in a field so the item click can look up the article at the clicked position.
			TopNews = IndexInfoBll.getJSONlist(arrayResults);
			mlAdapter = new MainListAdapter(this, TopNews, imageLoader,
					options, minHeight);
			mListView.setAdapter(mlAdapter);

			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Bundle bundle = new Bundle();
					bundle.putString("title", TopNews.get(position).title);
					// Opens the article in WebviewActivity with a relative link built from its id;
					// an id of 12 gives view.aspx?id=12.
					bundle.putString("linkurl", "view.aspx?id="
							+ TopNews.get(position).id);
					bundle.putString("img", TopNews.get(position).img_url);
					openActivity(WebviewActivity.class, bundle);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Pager adapter with one inflated page per banner item. Each page's image is loaded through
	 * the shared ImageLoader and opens the banner's article when tapped.
	 */
	public class MyAdapter extends PagerAdapter {
		private List<IndexInfo> list;
		ImageLoader mImageLoader;
		DisplayImageOptions mOptions;

		public MyAdapter(Context context, List<IndexInfo> list,
				ImageLoader mImageLoader, DisplayImageOptions mOptions) {
			super();
			this.list = list;
			this.mImageLoader = mImageLoader;
			this.mOptions = mOptions;
		}

		@Override
		public int getCount() {
			// Returns the list size; both branches give the same count, 0 for an empty list.
			return list.size() == 0 ? 0 : list.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key, so identity is the match.
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View v = getLayoutInflater().inflate(R.layout.viewpager, null);
			final ImageView iv = (ImageView) v.findViewById(R.id.viewpager_img);
			final int pos = position;
			// pos is a final copy of position so the click listener can use it after this method
			// returns. Unlike the article list, the banner bundle also carries the id under
			// game_id.
			mImageLoader.displayImage(list.get(position).img_url, iv, mOptions);
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putString("title", list.get(pos).title);
					bundle.putString("linkurl",
							"view.aspx?id=" + list.get(pos).id);
					bundle.putInt("game_id", list.get(pos).id);
					bundle.putString("img", list.get(pos).img_url);
					openActivity(WebviewActivity.class, bundle);
				}
			});
			// The page is added to mViewPager, not to the container parameter.
			mViewPager.addView(v);
			return v;
		}
	}

	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			// Keeps the dots in step with the banner, whether the page changed by a swipe or by
			// the rotation Handler.
			setImageBackground(position);
		}
	}

	@Override
	protected void onResume() {
		isForeground = true;
		super.onResume();
		// Reloads the stored user id each time the screen returns, with 0 when none is saved.
		user_id = sp.getInt("USERID", 0);
		JPushInterface.onResume(this);
	}

	@Override
	protected void onPause() {
		isForeground = false;
		super.onPause();
		JPushInterface.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Balances the registration made in onCreate. Setting destroyed lets the rotation loop end
		// on its next check.
		unregisterReceiver(mMessageReceiver);
		destroyed = true;
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Routes each tile and the personal icon to its screen. Ids without a case, such as the
		// hidden location button's, do nothing.
		switch (v.getId()) {
		case R.id.rl_single_order:
			openActivity(SingleOrderActivity.class);
			break;
		case R.id.rl_week_recommended:
			openActivity(WeekRecommendedActivity.class);
			break;
		case R.id.rl_company_order:
			openActivity(CompanyOrderActivity.class);
			break;
		case R.id.rl_near_query:
			openActivity(NearAddressListActivity.class);
			break;
		case R.id.title_personal:
			openActivity(PersonalActivity.class);
			break;
		default:
			break;
		}
	}

	private void init() {
		JPushInterface.init(getApplicationContext());
	}	
	
	//for received customer msg
    public void registerMessageReceiver() {
    	mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        // Registered at system-high priority for the app's own MESSAGE_RECEIVED_ACTION only.
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        registerReceiver(mMessageReceiver, filter);
    }

    public class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                String messge = intent.getStringExtra(KEY_MESSAGE);
                String extras = intent.getStringExtra(KEY_EXTRAS);
                StringBuilder showMsg = new StringBuilder();
                showMsg.append("message : " + messge + "\n");
                // The extras line is added only when ExampleUtil.isEmpty rejects extras; the
                // message line is always shown, even when the message is null.
                if (!ExampleUtil.isEmpty(extras)) {
                    showMsg.append("extras : " + extras + "\n");
                }
                DisplayToast(showMsg.toString());
            }
        }
    }

}
