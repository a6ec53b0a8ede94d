/*
 * Shows a paged list of goods fetched by HTTP POST, filtered by goods class, city area and sort
 * order, with pull-to-refresh and load-more, and a SQLite cache used when the network is down.
 * Every list request builds its parameters in currentMap and hands them to fullDate, which posts
 * on the shared thread pool and returns the parsed page to handler as message 100, with arg1
 * telling first load (1), refresh (2) or load more (3). The class and area lists are fetched on
 * the same pool and also saved to SQLite. The filter popups report the user's choice through the
 * broadcasts registered in onCreate ("classical_goods", "Choice" and the two dismiss actions); the
 * receivers update the filter fields and call getData, which rebuilds the map and reloads page 0.
 */
package com.renrorio.ysy.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrorio.ysy.R;
import com.renrorio.ysy.adapter.GoodsListAdapter;
import com.renrorio.ysy.beans.CityArea;
import com.renrorio.ysy.beans.ClassBeans;
import com.renrorio.ysy.beans.GoodsListBean;
import com.renrorio.ysy.constant.Constant;
import com.renrorio.ysy.db.GoodsSqliteHelper;
import com.renrorio.ysy.utils.HttpUtil;
import com.renrorio.ysy.utils.SharePerfenceUtil;
import com.renrorio.ysy.utils.StringUtil;
import com.renrorio.ysy.utils.ThreadPoolManager;
import com.renrorio.ysy.utils.Utils;
import com.renrorio.ysy.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

/**
 * 销售信息列表
 */
public class BuyGoodsActivity extends StsActivity implements XListView.IXListViewListener,
		View.OnClickListener {

	ImageView back_img_id;
	XListView listView;
	/**
	 * Static, so every instance of this activity shares it; the item click listener and the
	 * load-more branch of handler both read whichever adapter was assigned last.
	 */
	static GoodsListAdapter adapter;
	private LinearLayout layout_class, layout_area, layout_other;
	/**
	 * Toggled by the title button: false shows the page title, true shows the search box.
	 */
	boolean isSearch;

	TextView text_class, text_area, text_other, page_title;
	GoodsSqliteHelper sqliteHelper;
	RelativeLayout show_noData, show_noNetwork;
	TextView update_data, s_button_id;
	LinearLayout llay_version_id;
	RelativeLayout title_btn, layout_search;
	EditText search_edt;
	ImageView search_img_id;

	ThreadPoolManager manager;
	/**
	 * Page index of the last page requested, sent as now_page.
	 */
	private int offset = 0;
	/**
	 * Page size, sent as page_num.
	 */
	private int count = 10;

	/**
	 * Written by the pool thread in fullDate and handed to handler as msg.obj.
	 */
	List<GoodsListBean> goodsListBeans;
	/**
	 * Sort options for the "other" popup, built from R.array.orderlist in initClass with only
	 * their names set.
	 */
	List<ClassBeans> other;
	String title = "";
	/**
	 * Sent as the type parameter and passed on to GoodsInfoActivity when an item is opened.
	 */
	String buyType = "1";
	/**
	 * Sent as cid only when non-empty; set from the launching intent or from a class popup choice.
	 */
	String classType  = "";
	/**
	 * City id chosen in the area popup; empty until a choice is made, and getData then falls back
	 * to other sources.
	 */
	String areaType  = "";
	/**
	 * Sort order sent as order; the Choice broadcast replaces it with its int id as a string.
	 */
	String otherType = "0";
	/**
	 * "lon,lat" read from the stored location in setEvent and onResume; stays "" if reading it
	 * fails.
	 */
	String coordinates = "";
	/**
	 * Request parameters shared by every list call; getData replaces the whole map, while the
	 * other paths only add keys, so earlier keys such as nature or city stay in place.
	 */
	Map<String, String> currentMap = new HashMap<String, String>();
	/**
	 * Class and area lists for the popups, filled by the pool tasks from the server or read from
	 * SQLite when offline.
	 */
	List<ClassBeans> goodsClass = new ArrayList<ClassBeans>();
	List<ClassBeans> areaClass = new ArrayList<ClassBeans>();
	boolean fromhome = false, isBuyData, isSellData;

	/**
	 * Each resume refetches the class and area lists if the stored update flag is set, shows the
	 * chosen city name, then reloads page 0 through getData when online, or shows the cached list
	 * otherwise.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// getCityAreaList clears this flag inside its task, so this refetch happens once per time
		// the flag is set.
		if (SharePerfenceUtil.getUpdateGoodsData(getApplicationContext())) {
			if (isNetworkConnected(getApplicationContext())) {
				// The lists are emptied first, so until the new ones arrive the class and area
				// buttons show their "no data" toasts.
				areaClass = new ArrayList<ClassBeans>();
				goodsClass = new ArrayList<ClassBeans>();
				getCityAreaList();
				getGoodsSubClassList();
			}
		}
		// Falls back to R.string.uses_city when no city was chosen or its name is empty.
		if (SharePerfenceUtil.getChooseTargetCity(getApplicationContext()) != null && !TextUtils.isEmpty(SharePerfenceUtil.getChooseTargetCity(getApplicationContext()).getName())) {
			text_area.setText(SharePerfenceUtil.getChooseTargetCity(getApplicationContext()).getName());
		} else {
			text_area.setText(getString(R.string.uses_city));
		}
		if (isNetworkConnected(getApplicationContext())) {
			startProgressDialog();
			getGoodsSubClassList();
			getCityAreaList();
			show_noNetwork.setVisibility(View.GONE);
			currentMap.put("platform_id", getString(R.string.platform_id));
			currentMap.put("type", buyType);
			currentMap.put("business_id", getString(R.string.business_id));
			currentMap.put("now_page", "0");
			currentMap.put("order", otherType);
			currentMap.put("page_num", String.valueOf(count));
			try {
				// getLocationInfo failing or returning null throws here and is caught, leaving
				// coordinates unchanged; a result of just "," means both parts were empty, so no
				// coordinates are sent.
				coordinates = SharePerfenceUtil.getLocationInfo(getApplicationContext()).getLon() + "," + SharePerfenceUtil.getLocationInfo(getApplicationContext()).getLat();
				if (!",".equals(coordinates)) {
					currentMap.put("coordinates", coordinates);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (!"".equals(classType) && classType != null) {
				currentMap.put("cid", classType);
			}

			// Without a chosen city id, the literal id "36" is used.
			if (SharePerfenceUtil.getChooseTargetCity(getApplicationContext()) != null && !TextUtils.isEmpty(SharePerfenceUtil.getChooseTargetCity(getApplicationContext()).getId())) {	
				currentMap.put("city", SharePerfenceUtil.getChooseTargetCity(getApplicationContext()).getId());
			} else {
				currentMap.put("city", "36");
			}
			// getData starts a fresh map and requests page 0 with tag 1.
			getData();

		} else {
			// Offline, the popups still work from the SQLite copies, and the last saved goods list
			// is shown if there is one.
			goodsClass = sqliteHelper.getGoodsClass();
			areaClass = sqliteHelper.getArea();
			if (sqliteHelper.getGoodsList().size() > 0) {
				show_noNetwork.setVisibility(View.GONE);
				adapter = new GoodsListAdapter(getApplicationContext(),
						sqliteHelper.getGoodsList());
				listView.setAdapter(adapter);
			} else {
				show_noNetwork.setVisibility(View.VISIBLE);
			}
			stopProgressDialog();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * The order matters: getIntentData sets title before initView calls setEvent, which writes it
	 * into text_class; initClass fills the sort options before any click; the receivers registered
	 * here are the ones unregistered in onDestroy.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goods_list);
		// Must be set before getGoodsSubClassList and getCityAreaList, which do nothing while
		// manager is null.
		manager = ThreadPoolManager.getInstance();
		getIntentData();
		initView();
		initClass();
		registerBoradcastReceiver();
		if (isNetworkConnected(getApplicationContext())) {
			startProgressDialog();
			getGoodsSubClassList();
			getCityAreaList();
			show_noNetwork.setVisibility(View.GONE);
			currentMap.put("platform_id", getString(R.string.platform_id));
			currentMap.put("type", buyType);
			currentMap.put("business_id", getString(R.string.business_id));
			if (classType != null && !"".equals(classType)) {
				currentMap.put("cid", classType);
			}
			currentMap.put("now_page", "0");
			currentMap.put("page_num", String.valueOf(count));
			currentMap.put("order", otherType);
			if (classType != null && !"".equals(classType)) {
				currentMap.put("cid", classType);
			}
			// coordinates was already read in setEvent, which initView called above.
			if (coordinates != null && !"".equals(coordinates)) {
				currentMap.put("coordinates", coordinates);
			}			
			if (SharePerfenceUtil.getChooseTargetCity(getApplicationContext()) != null && !TextUtils.isEmpty(SharePerfenceUtil.getChooseTargetCity(getApplicationContext()).getId())) {	
				currentMap.put("city", SharePerfenceUtil.getChooseTargetCity(getApplicationContext()).getId());
			} else {
				currentMap.put("city", "36");
			}
			fullDate(1, currentMap);//1 first ; 2 pull refresh; 3 load more;
		} else {
			show_noNetwork.setVisibility(View.VISIBLE);
			stopProgressDialog();
		}
	}

	/**
	 * Values stored in Constant by the home screen are applied first, then intent extras override
	 * them; for example Constant.id "5" with an intent extra id "7" leaves classType "7".
	 */
	private void getIntentData() {

		fromhome = false;
		if (Constant.fromhome) {
			// An empty Constant.id keeps classType as it was.
			if (!Constant.id.equals("")) {
				classType = Constant.id;
			}
			title = Constant.name;
		}
		Intent in = getIntent();

		if (in.hasExtra("id")) {
			classType = getIntent().getStringExtra("id");
		}
		if (in.hasExtra("name")) {
			title = getIntent().getStringExtra("name");
		}
		if (in.hasExtra("fromhome")) {

		}
	}

	/**
	 * The list position of each name is the index the sort popup works with; the order id itself
	 * comes from the Choice broadcast.
	 */
	private void initClass() {

		other = new ArrayList<ClassBeans>();
		String[] orderItems = getResources().getStringArray(R.array.orderlist);
		for (int i = 0; i < orderItems.length; i++) {
			ClassBeans temp = new ClassBeans();
			temp.setName(orderItems[i]);
			other.add(temp);
		}
	}

	/**
	 * Views must be looked up here before setEvent wires them; sqliteHelper is also created here,
	 * and the offline branches of onResume and onClick depend on it.
	 */
	private void initView() {

		page_title = (TextView) findViewById(R.id.page_title);
		back_img_id = (ImageView) findViewById(R.id.back_img_id);
		listView = (XListView) findViewById(R.id.goods_listView);
		layout_class = (LinearLayout) findViewById(R.id.layout_class);
		layout_area = (LinearLayout) findViewById(R.id.layout_area);
		layout_other = (LinearLayout) findViewById(R.id.layout_other);
		text_class = (TextView) findViewById(R.id.text_class);
		text_area = (TextView) findViewById(R.id.text_area);
		text_other = (TextView) findViewById(R.id.text_other);
		sqliteHelper = new GoodsSqliteHelper(this);
		show_noData = (RelativeLayout) findViewById(R.id.show_noData);
		show_noNetwork = (RelativeLayout) findViewById(R.id.show_noNetwork);
		update_data = (TextView) findViewById(R.id.update_data);
		llay_version_id = (LinearLayout) findViewById(R.id.llay_version_id);
		title_btn = (RelativeLayout) findViewById(R.id.title_btn);
		layout_search = (RelativeLayout) findViewById(R.id.layout_search);
		search_img_id = (ImageView) findViewById(R.id.search_img_id);
		s_button_id = (TextView) findViewById(R.id.s_button_id);
		search_edt = (EditText) findViewById(R.id.search_edt);
		search_edt.setHint("请输入您要搜索的商品信息");
		setEvent();
	}

	private void setEvent() {
		back_img_id.setVisibility(View.VISIBLE);
		back_img_id.setOnClickListener(this);
		page_title.setText(getString(R.string.goods_title));
		// Enables the load-more footer, whose pull calls onLoadMore; the header pull calls
		// onRefresh.
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(listOnItemClickListener);
		layout_class.setOnClickListener(this);
		layout_area.setOnClickListener(this);
		layout_other.setOnClickListener(this);
		update_data.setOnClickListener(this);
		title_btn.setOnClickListener(this);
		layout_search.setOnClickListener(this);
		// If no location is stored, the exception is caught and coordinates stays "".
		try {
			coordinates = SharePerfenceUtil.getLocationInfo(getApplicationContext()).getLon() + "," + SharePerfenceUtil.getLocationInfo(getApplicationContext()).getLat();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Without a title from the home screen or the intent, text_class keeps its layout text.
		if (title != null && !"".equals(title)) {
			text_class.setText("" + title);
		}
		// Hooks the Enter key of the search box to search.
		revampSoftKeyboardButton();
	}

	AdapterView.OnItemClickListener listOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Position 0 is the list's header row, so adapter item n sits at position n + 1; for
			// example tapping position 3 opens item 2, and tapping the header does nothing.
			if ((position - 1) > -1) {
				GoodsListBean goodsListBean = (GoodsListBean) adapter
						.getItem(position - 1);
				Intent in = new Intent(getApplicationContext(),
						GoodsInfoActivity.class);
				in.putExtra("goods_id", goodsListBean.getId());
				in.putExtra("type",buyType);
				startActivity(in);
			}
		}
	};

	/**
	 * Both receivers were registered in onCreate; clearing manager makes later
	 * getGoodsSubClassList and getCityAreaList calls skip their requests.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(broadcastReceiver);
		unregisterReceiver(mBroadcastReceiver);
		manager = null;
	}

	/**
	 * The request runs on the shared thread pool with a copy of the map, so click and broadcast
	 * handlers that change currentMap later do not touch it.
	 */
	private void fullDate(final int tag, Map<String, String> params) {
		// Each tag travels with its own request, so a late refresh response still replaces the
		// list and a late load-more response still appends.
		final Map<String, String> map = new HashMap<String, String>(params);
		manager.addTask(new Runnable() {
			@Override
			public void run() {
				try {
					for (Map.Entry<String, String> s : map.entrySet()) {
						Log.v("msg", s.getKey() + "  ==>>  " + s.getValue());
					}
					HttpUtil httpUtil = new HttpUtil();
					// doPost blocks this pool thread until the server answers; the URL is the
					// R.string.ip base joined with the goods list path.
					String res = httpUtil.doPost(getString(R.string.ip).concat(getString(R.string.goods_list_yi_url)), map);

					Log.d("wowo", "goods_res======>>" + res);

					// The last page is dropped before parsing. If the request or the parse then
					// fails, the handler receives null and reports no data instead of showing or
					// appending the previous page again.
					goodsListBeans = null;

					try {
						if (res != null && !"".equals(res))
							goodsListBeans = Utils.analyGoodsList(res, "goods_list_yi");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// handler was created on the main thread, so the list is updated there; what =
					// 100 selects the list branch and arg1 carries the tag.
					Message message = handler.obtainMessage();
					message.what = 100;
					message.arg1 = tag;
					message.obj = goodsListBeans;
					handler.sendMessage(message);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Resets to page 0 while keeping the current filters; tag 2 makes handler replace the adapter
	 * with the new page.
	 */
	@Override
	public void onRefresh() {//1 first ; 2 pull refresh; 3 load more;
		offset = 0;
		if (isNetworkConnected(getApplicationContext())) {
			if (buyType != null && !"".equals(buyType)) {
				currentMap.put("type", buyType);
			}
			if (classType != null && !"".equals(classType)) {
				currentMap.put("cid", classType);
			}
			// With no area picked, the city already in currentMap is kept.
			if (areaType != null && !"".equals(areaType)) {
				currentMap.put("city", areaType);
			}
			if (coordinates != null && !"".equals(coordinates)) {
				currentMap.put("coordinates", coordinates);
			} else {
				// Without coordinates the request is still sent; the toast only reports that
				// locating failed.
				showToast("定位当前位置失败");
			}
			if (otherType != null && !"".equals(otherType)) {
				currentMap.put("order", otherType);
			}
			currentMap.put("platform_id", getString(R.string.platform_id));
			currentMap.put("business_id", getString(R.string.business_id));
			currentMap.put("now_page", String.valueOf(0));
			currentMap.put("page_num", String.valueOf(count));

			fullDate(2, currentMap);
		} else {
			// Offline, the header animation is stopped here, since no response will stop it.
			listView.stopRefresh();
			showToast(getString(R.string.net_work_not_use));
		}
	}

	/**
	 * Requests the next page with the same filters; tag 3 makes handler append the result.
	 */
	@Override
	public void onLoadMore() {//1 first ; 2 pull refresh; 3 load more;
		if (isNetworkConnected(getApplicationContext())) {
			if (buyType != null && !"".equals(buyType)) {
				currentMap.put("type", buyType);
			}
			if (classType != null && !"".equals(classType)) {
				currentMap.put("cid", classType);
			}
			// As in onRefresh, the city already in the map is kept when no area was picked.
			if (areaType != null && !"".equals(areaType)) {
				currentMap.put("city", areaType);
			} 
			if (coordinates != null && !"".equals(coordinates)) {
				currentMap.put("coordinates", coordinates);
			} else {
				showToast("定位当前位置失败");
			}
			if (otherType != null && !"".equals(otherType)) {
				currentMap.put("order", otherType);
			}		
			// Pages are counted from 0 and the first load requests page 0, so the first load more
			// asks for page 1. onRefresh, getData and the update button reset offset to 0, which
			// keeps this count aligned with what the list shows.
			offset = offset + 1;
			currentMap.put("platform_id", getString(R.string.platform_id));
			currentMap.put("business_id", getString(R.string.business_id));
			currentMap.put("now_page", "" + offset);
			currentMap.put("page_num", "" + count);
			fullDate(3, currentMap);
		} else {
			// Offline, the footer animation is stopped here because no response will arrive.
			listView.stopLoadMore();
			showToast(getString(R.string.net_work_not_use));
		}
	}

	/**
	 * Stops both the header and the footer animation, then shows the previous update time under
	 * key "2": if it is older than 3 minutes (180000 ms) its formatted time is shown, otherwise
	 * "刚刚". For example, an update 5 minutes ago shows that earlier time, one 1 minute ago shows
	 * "刚刚". The current time is then stored for the next call.
	 */
	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		long time = SharePerfenceUtil.getUpdateTime(getApplicationContext(),
				"2");
		long nowTime = System.currentTimeMillis();
		if (nowTime - time > 3 * 60 * 1000) {
			listView.setRefreshTime(StringUtil.pareHMSData(time));
		} else {
			listView.setRefreshTime("刚刚");
		}
		SharePerfenceUtil.setUpdateTime(getApplicationContext(),
				System.currentTimeMillis(), "2");
	}
	
	/**
	 * 注册广播
	 */
	public void registerBoradcastReceiver() {
		// mBroadcastReceiver handles the sort choice and its popup dismissal; broadcastReceiver
		// handles class and area choices and their popup dismissal. Both must stay registered
		// until onDestroy unregisters them.
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("Choice");
		myIntentFilter.addAction("dis_choicepop");
		registerReceiver(mBroadcastReceiver, myIntentFilter);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("classical_goods");
		intentFilter.addAction("dis_classpop");
		registerReceiver(broadcastReceiver, intentFilter);
	}

	/**
	 * Rebuilds currentMap from scratch, so no key from an earlier request survives, and loads page
	 * 0 with tag 1.
	 */
	public void getData() {
		offset = 0;
		currentMap = new HashMap<String, String>();
		currentMap.put("platform_id", getString(R.string.platform_id));
		currentMap.put("business_id", getString(R.string.business_id));
		currentMap.put("now_page", "0");
		// The nature extra may be absent, in which case null is stored; HashMap accepts null
		// values.
		currentMap.put("nature", getIntent().getStringExtra("nature"));
		if (buyType != null && !"".equals(buyType)) {
			currentMap.put("type", buyType);
		}
		if (classType != null && !"".equals(classType)) {
			currentMap.put("cid", classType);
		}
		
		// City priority: the picked area id (ignoring the text "null"), then the first entry of
		// areaClass, then the chosen target city id, then "36". For example, with no area picked
		// and areaClass loaded, the first area's id is sent even if a target city was chosen.
		if (!TextUtils.isEmpty(areaType) && !"null".equals(areaType)) {
			currentMap.put("city", areaType);
			
		} else {
			if (areaClass != null && areaClass.size() > 0) {
				currentMap.put("city", areaClass.get(0).getId());
				if (SharePerfenceUtil.getChooseTargetCity(getApplicationContext()) != null) {
					Log.d("wowo", "SharePerfencecity===>>" + SharePerfenceUtil.getChooseTargetCity(getApplicationContext()).getName());
				}

			} else if (SharePerfenceUtil.getChooseTargetCity(getApplicationContext()) != null && !TextUtils.isEmpty(SharePerfenceUtil.getChooseTargetCity(getApplicationContext()).getId())) {
					currentMap.put("city", SharePerfenceUtil.getChooseTargetCity(getApplicationContext()).getId());
			} else {
				currentMap.put("city", "36");
			}
		}
		
		if (coordinates != null && !"".equals(coordinates)) {
			currentMap.put("coordinates", coordinates);
		} else {
			showToast("定位当前位置失败");
		}
		if (otherType != null && !"".equals(otherType)) {
			currentMap.put("order", otherType);
		}
		currentMap.put("page_num", String.valueOf(count));
		for (Map.Entry<String, String> s : currentMap.entrySet()) {
			Log.v("wowo", s.getKey() + "<------->" + s.getValue());
		}
		fullDate(1, currentMap);
	}
	/**
	 * 商品分类接口
	 */
	private void getGoodsSubClassList() {
		// Null once onDestroy has run, in which case no request is made.
		if(manager != null) {
			manager.addTask(new Runnable() {
				@Override
				public void run() {
					HttpUtil httpUtil = new HttpUtil();
					Map<String, String> pram = new HashMap<String, String>();
					pram.put("business_id", getString(R.string.business_id));
					pram.put("platform_id", getString(R.string.platform_id));
					// Uses the same nature extra as getData, so the class list matches the goods
					// list being shown.
					pram.put("nature", getIntent().getStringExtra("nature"));
					String res = httpUtil
							.doPost(getString(R.string.ip)
									.concat(getString(R.string.getGoodsMultilevelClassification1_url)),
									pram);
					Log.e("msg", "multipleClass:"+ res);
					// A null or empty response leaves the previous goodsClass in place.
					if (res != null) {
						try {
							if (!"".equals(res)) {
								// Replaces the list from the pool thread; the class popup on the
								// main thread reads whatever reference is current when it is
								// opened.
								goodsClass = Utils.analygetInforClassList(res,"getGoodsMultilevelClassification");
								// Saved under "class" so the offline branches can reload it
								// through getGoodsClass.
								sqliteHelper.saveClassList("class", goodsClass);
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					}
				}
			});
		}
	}
	
	/**
	 * Enter is acted on only at ACTION_UP, so one key press makes one search rather than two.
	 */
	private void revampSoftKeyboardButton() {
		search_edt.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_ENTER
						&& event.getAction() == KeyEvent.ACTION_UP) {
					colseKey();
					search();
				}
				// Returning false leaves the key event to the EditText as well.
				return false;
			}
		});
	}

	private void colseKey() {
		// 关闭软键盘
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the search box's window token, so it works whether or not the box currently has
		// focus.
		imm.hideSoftInputFromWindow(search_edt.getWindowToken(), 0);
	}

	/**
	 * 搜索
	 */
	private void search() {
		// Non-empty text opens SearchActivity with type "2"; empty text only shows a toast. The
		// box is cleared either way.
		String searchName = search_edt.getText().toString();
		if (searchName != null && !"".equals(searchName)) {
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), SearchActivity.class);
			intent.putExtra("name", searchName);
			intent.putExtra("type", "2");
			startActivity(intent);
		} else {
			showToast("搜索内容不能为空");
		}
		search_edt.setText("");
	}

	/**
	 * Fetches the areas of the chosen city on the pool and stores them in areaClass and under the
	 * "area" key in SQLite.
	 */
	private void getCityAreaList() {
		if (manager != null) {
			manager.addTask(new Runnable() {
				@Override
				public void run() {
					HttpUtil httpUtil = new HttpUtil();
					Map<String, String> pram = new HashMap<String, String>();
					pram.put("business_id", getString(R.string.business_id));
					pram.put("platform_id", getString(R.string.platform_id));
					pram.put("type", "1");
					try {
						// Clears the flag onResume checks, so a later resume does not refetch
						// again unless the flag is set anew.
						SharePerfenceUtil.clearUpdateGoodsData(getApplicationContext());
					} catch (Exception e) {
						e.printStackTrace();
					}
					// The id parameter carries the chosen city's name, or the R.string.uses_city
					// text when none is chosen.
					if (SharePerfenceUtil.getChooseTargetCity(getApplicationContext()) != null && !TextUtils.isEmpty(SharePerfenceUtil.getChooseTargetCity(getApplicationContext()).getName())) {
						pram.put("id", SharePerfenceUtil.getChooseTargetCity(getApplicationContext()).getName());
					} else {
						pram.put("id", getResources().getString(R.string.uses_city));
					}
					
					String res = httpUtil
							.doPost(getString(R.string.ip)
									.concat(getString(R.string.getCityAreaList_url)),
									pram);
					Log.v("Message", "cityArea:" + res);
					// A null or empty response leaves the previous areaClass in place.
					if (res != null) {
						try {
							if (!"".equals(res)) {
								areaClass = Utils.analygetInforClassList(res,
										"getCityAreaList");
								sqliteHelper.saveClassList("area", areaClass);

							}
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					}
				}
			});
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.update_data:
			// Online, the dialog is stopped when handler receives the list; offline it is stopped
			// directly or through handler message 0.
			startProgressDialog(getParent());
			if (isNetworkConnected(getApplicationContext())) {
				getGoodsSubClassList();
				getCityAreaList();
				show_noNetwork.setVisibility(View.GONE);
				// Only these keys are refreshed, so the filters left by the last getData stay in
				// the request.
				currentMap.put("platform_id", getString(R.string.platform_id));
				currentMap.put("type", buyType);
				currentMap.put("business_id", getString(R.string.business_id));
				currentMap.put("now_page", "0");
				currentMap.put("page_num", String.valueOf(count));
				offset = 0;
				fullDate(1, currentMap);
			} else {
				goodsClass = sqliteHelper.getGoodsClass();
				areaClass = sqliteHelper.getArea();
				if (sqliteHelper.getGoodsList().size() > 0) {
					show_noNetwork.setVisibility(View.GONE);
					adapter = new GoodsListAdapter(getApplicationContext(),
							sqliteHelper.getGoodsList());
					listView.setAdapter(adapter);
					stopProgressDialog();
				} else {
					show_noNetwork.setVisibility(View.VISIBLE);

					// Message 0 stops the progress dialog after a 500 ms delay.
					handler.sendEmptyMessage(0);

				}
			}
			break;

		case R.id.back_img_id:

			finish();
			break;

		case R.id.layout_area:


			// Area counts are first recalculated for the currently selected class, then the popup
			// opens with type "3" and highlights areaindex.
			if (areaClass != null && areaClass.size() != 0) {
				refreshCityData();
				if (areaClass.size() != 0) {
					showClassPop(findViewById(R.id.layout_menu), areaClass, "3",areaindex);
					findViewById(R.id.img_area).setSelected(true);
					text_area.setTextColor(Color.parseColor(getString(R.color.select_blue)));
					findViewById(R.id.img_class).setSelected(false);
					text_class.setTextColor(Color.parseColor(getString(R.color.content)));
					findViewById(R.id.img_other).setSelected(false);
					text_other.setTextColor(Color.parseColor(getString(R.color.content)));
				}
			} else {
				showToast("暂无区域数据");
			}
			break;
		case R.id.layout_other:
			// Type "2" here is the type the dis_choicepop branch checks to reset the highlight.
			showChoicePop(findViewById(R.id.layout_menu), other, "2",choice2index);
			findViewById(R.id.img_other).setSelected(true);
			text_other.setTextColor(Color.parseColor(getString(R.color.select_blue)));
			findViewById(R.id.img_class).setSelected(false);
			text_class.setTextColor(Color.parseColor(getString(R.color.content)));
			findViewById(R.id.img_area).setSelected(false);
			text_area.setTextColor(Color.parseColor(getString(R.color.content)));
			break;
		case R.id.layout_class:
			if (goodsClass != null && goodsClass.size() != 0) {
				if (goodsClass.size() != 0) {
					// Type "2" matches the class branch of broadcastReceiver, which sets classType
					// and index2.
					SubClassPop(findViewById(R.id.layout_menu), goodsClass, "2",classindex);
					findViewById(R.id.img_class).setSelected(true);
					text_class.setTextColor(Color.parseColor(getString(R.color.select_blue)));
					findViewById(R.id.img_area).setSelected(false);
					text_area.setTextColor(Color.parseColor(getString(R.color.content)));
					findViewById(R.id.img_other).setSelected(false);
					text_other.setTextColor(Color.parseColor(getString(R.color.content)));
				}
			} else {
				showToast("暂无分类数据");
			}
			break;
		// Each tap flips between the title and the search box; leaving search mode also hides the
		// keyboard.
		case R.id.title_btn:
			if (isSearch) {
				layout_search.setVisibility(View.GONE);
				s_button_id.setVisibility(View.GONE);
				search_img_id.setVisibility(View.VISIBLE);
				page_title.setVisibility(View.VISIBLE);
				colseKey();
			} else {
				layout_search.setVisibility(View.VISIBLE);
				s_button_id.setVisibility(View.VISIBLE);
				search_img_id.setVisibility(View.GONE);
				page_title.setVisibility(View.GONE);
			}
			isSearch = !isSearch;
			break;
		}
	}
	/**
	 * Second-level class index from the class popup; -1 means only a first-level class was picked,
	 * and refreshCityData then reads counts from the first level.
	 */
	int index2 = -1;
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// "classical_goods" with type "2" is a class pick and type "3" an area pick; either
			// one reloads page 0 through getData.
			String action = intent.getAction();
			if (action.equals("classical_goods")) {
				startProgressDialog();
				String name = intent.getStringExtra("name");
				if ("2".equals(intent.getStringExtra("type"))) {//分类二级点击这里标识
					if (isNetworkConnected(getApplicationContext())) {
						// Both class levels may come with an index; the indices are kept so
						// refreshCityData and the next popup show the same choice.
						classType = intent.getStringExtra("id");
						text_class.setText("" + name);
						if(intent.hasExtra("index")) {
							classindex = intent.getIntExtra("index", -1);
						}
						if(intent.hasExtra("index2")) {
							index2 = intent.getIntExtra("index2", -1);
						}						
						offset = 0;
						getData();
					} else {
						showToast(getString(R.string.net_work_not_use));
						stopProgressDialog();
					}
				} else if ("3".equals(intent.getStringExtra("type"))) {
					/*区域点击*/
					if (isNetworkConnected(getApplicationContext())) {
						// The area id becomes areaType, which getData puts first in its city
						// priority.
						areaType = intent.getStringExtra("id");
						text_area.setText("" + name);
						if(intent.hasExtra("index")) {
							areaindex = intent.getIntExtra("index", -1);
						}
						getData();
					} else {
						showToast(getString(R.string.net_work_not_use));
						stopProgressDialog();
					}
				}
			} else if (action.equals("dis_classpop")) {
				if (intent.hasExtra("type")) {
					String type = intent.getStringExtra("type");
					if (type != null && !type.equals("")) {
						if (type.equals("2") || type.equals("3")) {
							findViewById(R.id.img_other).setSelected(false);
							findViewById(R.id.img_class).setSelected(false);
							findViewById(R.id.img_area).setSelected(false);
							text_other.setTextColor(Color.parseColor(getString(R.color.forget_textcolor)));
							text_class.setTextColor(Color.parseColor(getString(R.color.forget_textcolor)));
							text_area.setTextColor(Color.parseColor(getString(R.color.forget_textcolor)));
						}
					}
				}
			}
		}
	};
	/**
	 * Popup selection indices: choice2index starts at the first sort option, while -1 means
	 * nothing picked yet.
	 */
	int choice2index = 0;
	int areaindex = -1;
	int classindex = -1;
	/*
	 * 排序点击属性
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("Choice")) {
				startProgressDialog();
				String name = intent.getStringExtra("name");
				if (isNetworkConnected(getApplicationContext())) {
					// The id is read as an int, so a missing extra gives "0".
					otherType = intent.getIntExtra("id", 0) + "";
					text_other.setText("" + name);
					if(intent.hasExtra("index")) {
						choice2index = intent.getIntExtra("index", -1);
					}
					getData();
				} else {
					showToast(getString(R.string.net_work_not_use));
					stopProgressDialog();
				}
			} else if (action.equals("dis_choicepop")) {
				if (intent.hasExtra("type")) {
					String type = intent.getStringExtra("type");
					if (type != null && !type.equals("")) {
						if (type.equals("2")) {
							findViewById(R.id.img_other).setSelected(false);
							findViewById(R.id.img_class).setSelected(false);
							findViewById(R.id.img_area).setSelected(false);
							text_other.setTextColor(Color.parseColor(getString(R.color.forget_textcolor)));
							text_class.setTextColor(Color.parseColor(getString(R.color.forget_textcolor)));
							text_area.setTextColor(Color.parseColor(getString(R.color.forget_textcolor)));
						}
					}
				}
			}
		}

	};
	
	/**
	 * 根据类别，更新该区域下相应类别下面的区域数量信息
	 */
	@SuppressWarnings({ "unused", "rawtypes" })
	private void refreshCityData() {
		// Fills each area's count for the selected class: all counts are first set to "0", then
		// each city entry of the class copies its count to the area with the same id. For example,
		// a class list [{cityid "12", count "4"}] with area ids "12" and "13" gives counts "4" and
		// "0". With no class selected (classindex -1) the counts stay as they were.
		startProgressDialog();
		try {
			if(goodsClass.size() > 0 && classindex != -1) {
				// With a second-level pick, counts come from that subclass's city list, otherwise
				// from the first-level class.
				if(index2 != -1) {
					ArrayList<CityArea> cityList = goodsClass.get(classindex).getSubclass().get(index2).getCitylist();
					if(cityList != null && cityList.size() > 0) {
						for (ClassBeans beans : areaClass) {
							beans.setCount("0");
						}
						for(int i = 0; i < cityList.size(); i++) {
							for(int j = 0; j < areaClass.size(); j++) {
								if(cityList.get(i) != null && cityList.get(i).getCityid() != null &&
										areaClass.get(j) != null && areaClass.get(j).getId() != null &&
										cityList.get(i).getCityid().equals(areaClass.get(j).getId())) {
									// An entry with a null count leaves that area at "0" and the
									// scan goes on; a match with a count stops the inner loop.
									if(cityList.get(i).getCount() != null) {
										areaClass.get(j).setCount(cityList.get(i).getCount());
										break;
									}
								}
							}
						}
					} else {
						for (ClassBeans beans : areaClass) {
							beans.setCount("0");
						}
					}
				} else {
					ArrayList<CityArea> cityList = goodsClass.get(classindex).getCitylist();
					if(cityList != null && cityList.size() > 0) {
						for (ClassBeans beans : areaClass) {
							beans.setCount("0");
						}
						for(int i = 0; i < cityList.size(); i++) {
							for(int j = 0; j < areaClass.size(); j++) {
								
								if(cityList.get(i) != null && cityList.get(i).getCityid() != null &&
										areaClass.get(j) != null && areaClass.get(j).getId() != null &&
										cityList.get(i).getCityid().equals(areaClass.get(j).getId())) {
									if(cityList.get(i).getCount() != null) {
										areaClass.get(j).setCount(cityList.get(i).getCount());
										break;
									}
								}
							}
						}		
					} else {
						for (ClassBeans beans : areaClass) {
							beans.setCount("0");
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		stopProgressDialog();
	}

	/**
	 * Created on the main thread, so list and view updates from the pool tasks happen on the UI
	 * thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// The TimerTask runs on the timer's own thread 500 ms later; cancelling the timer
				// inside the task ends that thread.
				Timer timer = new Timer();
				TimerTask task = new TimerTask() {
					public void run() {
						stopProgressDialog();
						timer.cancel();
					}
				};
				timer.schedule(task, 500);
				break;
			case 100:
				// 1 first ; 2 pull refresh; 3 load more;
				List<GoodsListBean> result = (List<GoodsListBean>) msg.obj;
				// Tag 1 is first load, 2 pull refresh, 3 load more; it decides whether the page
				// replaces or extends the list.
				int tag = msg.arg1;
				if (result != null && result.size() > 0) {
					show_noData.setVisibility(View.GONE);
					// The second argument is true for first load and refresh and false for load
					// more.
					sqliteHelper.saveGoodsList(result, tag != 3);
					llay_version_id.setVisibility(View.VISIBLE);
					// A refresh replaces the adapter, so the list shows only page 0 again.
					if (tag == 2) {// 2 pullrefresh
						adapter = new GoodsListAdapter(getApplicationContext(),
								result);
						listView.setAdapter(adapter);
						onLoad();
					} else if (tag == 1) {
						if(result.size() == 0 || result == null) {
							adapter = new GoodsListAdapter(getApplicationContext(),
									null);
							listView.setAdapter(adapter);
						} else {
							adapter = new GoodsListAdapter(getApplicationContext(),
									result);
							listView.setAdapter(adapter);
							stopProgressDialog();
							onLoad();
						}
					} else if (tag == 3) {// 3 load more;
						// Load more appends to the existing adapter; with no adapter the page is
						// not shown.
						if (adapter != null) {
							adapter.setMoreMerchantInfo(result);
							adapter.notifyDataSetChanged();
							onLoad();
						}
					}
				} else {
					// An empty or failed refresh or load more keeps the current list and only
					// shows a toast; an empty first load shows the no-data view and clears the
					// list.
					if (tag == 2) {
						showToast(getString(R.string.goods_not_data));
						onLoad();
					} else if (tag == 3) {
						showToast(getString(R.string.goods_not_more_data));
						onLoad();
					} else {
						show_noData.setVisibility(View.VISIBLE);
						llay_version_id.setVisibility(View.GONE);
						stopProgressDialog();
						listView.setAdapter(null);
					}

				}
				break;
			}
		};
	};

}
