/*
 * Shows one activity's detail page: worker tasks on the shared ThreadPoolManager POST to server
 * endpoints and hand their parsed results to a main-thread Handler, keyed by message code. Code
 * 1000 carries the detail bean, which fills the title, the HTML body in a WebView, the time and
 * the collect icon. Code 11 carries the image list, which builds the pager and its dot indicator.
 * Codes 12 and 13 carry collect and un-collect answers, which flip the `collect` flag. Code 0
 * dismisses the progress dialog after an offline refresh. onCreate starts both fetches only when
 * the network is up, onResume requests the detail again, and the refresh text repeats the startup
 * path.
 */
package com.renrorio.ysy.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrorio.ysy.R;
import com.renrorio.ysy.adapter.MypageAdapter;
import com.renrorio.ysy.beans.ImgBean;
import com.renrorio.ysy.beans.InformationBean;
import com.renrorio.ysy.constant.Constant;
import com.renrorio.ysy.utils.HttpUtil;
import com.renrorio.ysy.utils.ImageUtil;
import com.renrorio.ysy.utils.SharePerfenceUtil;
import com.renrorio.ysy.utils.StringUtil;
import com.renrorio.ysy.utils.ThreadPoolManager;
import com.renrorio.ysy.utils.Utils;
import com.renrorio.ysy.view.MyViewPager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

/**
 * showToast, the progress dialog calls, isNetworkConnected and exitSystem are not defined in this
 * class and come from StsActivity or its ancestors.
 */
public class InformationInfoActivity1 extends StsActivity {
	ImageView back_img_id;
	TextView page_title,comment,update_data,information_info_time;
	RelativeLayout show_noNetwork;
	MyViewPager information_viewpager;
	ViewGroup group;
	TextView information_info_name;
	WebView information_info_content;
	ImageView information_collect;
	/**
	 * Set to null in onDestroy, so every later fetch or collect call does nothing; tasks already
	 * queued still run and post to the handler.
	 */
	ThreadPoolManager manager;
	InformationBean informationInfoBean;
	List<ImgBean> imgBeans;
	/**
	 * Holds one dot per image, with index i matching pager page i; built by setPoint and read by
	 * the pager's page listener.
	 */
	ImageView[] points;
	ArrayList<View> viewlist;
	/**
	 * Worker tasks overwrite informationInfoBean and imgBeans, then post whatever the field holds.
	 * A null, empty or unparseable response therefore posts the previous result again, or null if
	 * there was none. callback and delcallback are cleared first, so such a response posts null.
	 */
	String callback,delcallback,reture,collect,content,information_id;
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1000:
				informationInfoBean = (InformationBean) msg.obj;
				// A null bean means the detail request gave nothing usable, so only a toast is
				// shown and the previous page content stays.
				if(informationInfoBean == null || "".equals(informationInfoBean)){
					showToast(getString(R.string.not_hint_data));
				}else{
					Log.d("msg", "not null");
					showText();
				}
				// The dialog is closed when the detail arrives, whether or not the image answer
				// (code 11) has come yet.
				stopProgressDialog();
				break;
			case 11:
				imgBeans = (List<ImgBean>) msg.obj;
				// No images hides both the image area and the dots; one image hides only the dots;
				// three images show the area and three dots.
				if(imgBeans == null || imgBeans.size() == 0){
					layout_show_img.setVisibility(View.GONE);
					group.setVisibility(View.GONE);
				}else{
					if(imgBeans.size() == 1){
						group.setVisibility(View.GONE);
					}else{
						group.setVisibility(View.VISIBLE);
					}
					layout_show_img.setVisibility(View.VISIBLE);
					// setPoint must run before initviewpage because the page listener installed
					// there indexes `points`.
					setPoint();
					initviewpage();
				}
					break;
			case 12:
				callback = (String) msg.obj;
				if("1".equals(callback)){
					showToast(getString(R.string.collect_successd));
					collect = "1";
					information_collect.setBackgroundResource(R.drawable.collect1);
				}else if("2".equals(callback)){
						deleteCollect();
				}else{
					showToast(getString(R.string.collect_fial));
				}
				stopProgressDialog();
				break;
			case 13:
				delcallback = (String) msg.obj;
				// Setting collect to "2" makes the next click call collect() rather than
				// deleteCollect().
				if("1".equals(delcallback)){
					showToast(getString(R.string.cancelcollect_successd));
					collect = "2";
					information_collect.setBackgroundResource(R.drawable.collect2);
				}else{
					showToast(getString(R.string.cancelcollect_fial));
				}
				stopProgressDialog();
				break;
			case 0:
				// Used after an offline refresh, so the progress dialog opened by the click stays
				// up for 500 ms before it is dismissed. TimerTask.run executes on the Timer's own
				// thread, not the main looper, and the Timer is cancelled once it has run.
				final Timer timer = new Timer();
				timer.schedule(new TimerTask() {

					@Override
					public void run() {
						stopProgressDialog();
						timer.cancel();
					}
				}, 500);
				break;
			default:
				break;
			}
		};
	};
	
	
	@Override
	protected void onResume() {
		// Runs on every resume, including the first one right after onCreate, and does not check
		// the network first.
		getNetData();
		super.onResume();
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.information_info);
		manager = ThreadPoolManager.getInstance();
		init();
		// When offline, no request is made and no dialog is started, so the page stays empty until
		// the refresh text is used.
		if(isNetworkConnected(getApplicationContext())){
			startProgressDialog();
			show_noNetwork.setVisibility(View.GONE);
			information_collect.setEnabled(true);
			getNetData();
			// Both tasks go to the pool independently, so codes 1000 and 11 can arrive in either
			// order.
			getImgData();
		}else{
			information_collect.setEnabled(false);
			show_noNetwork.setVisibility(View.VISIBLE);
		}
	}
	
	private void init(){
		back_img_id = (ImageView) findViewById(R.id.back_img_id);
		page_title = (TextView) findViewById(R.id.page_title);
		information_collect = (ImageView) findViewById(R.id.search_img_id);
		manager = ThreadPoolManager.getInstance();
		
		group = (ViewGroup) this.findViewById(R.id.information_viewGroup);
		
		information_viewpager = (MyViewPager) findViewById(R.id.information_viewpager);
		information_info_name = (TextView) findViewById(R.id.information_info_name);
		information_info_content = (WebView) findViewById(R.id.information_info_content);
		information_info_time = (TextView) findViewById(R.id.information_info_attribute);
		layout_show_img = (LinearLayout) findViewById(R.id.layout_show_img);
		
		
		show_noNetwork = (RelativeLayout) findViewById(R.id.show_noNetwork);
		update_data = (TextView) findViewById(R.id.update_data);
		setEvent();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void showText() {
		information_info_name.setText(informationInfoBean.getTitle());
		// "1" is read as collected: it shows collect1, and a click then un-collects; any other
		// value, null included, shows collect2.
		collect = informationInfoBean.getCollect();
		information_info_content.getSettings().setJavaScriptEnabled(true);  
		information_info_content.getSettings().setDefaultTextEncodingName("utf-8");  
		// A null base URL means the HTML string is loaded with no origin for relative links; the
		// text is decoded as UTF-8.
		information_info_content.loadDataWithBaseURL(null, informationInfoBean.getContent(), "text/html", "utf-8", null);
		information_info_content.setWebChromeClient(new WebChromeClient());
		information_info_time.setText(StringUtil.pareData(informationInfoBean.getTime()));
		if("1".equals(collect)){
			information_collect.setBackgroundResource(R.drawable.collect1);
		}else{
			information_collect.setBackgroundResource(R.drawable.collect2);
		}
		// The listener is attached only once the detail has been rendered, so before that a click
		// on the icon does nothing.
		information_collect.setOnClickListener(collectOnClickListener);
	}
	private void setEvent(){
		information_collect.setVisibility(View.GONE);
		back_img_id.setOnClickListener(backOnClickListener);
		back_img_id.setVisibility(View.GONE);
		update_data.setOnClickListener(updateOnClickListener);
		page_title.setText("最新活动");
	}

	/**
	 * Posts platform, business, uid and type "3" to the delete-collect endpoint on a pool thread.
	 * It reads the uid without checking it, so callers check it first, as the click listener does.
	 * The answer is handled under code 13.
	 */
	public void deleteCollect(){
		if(manager != null){
			manager.addTask(new Runnable() {
				
				@Override
				public void run() {
					HttpUtil httpUtil = new HttpUtil();
					Map<String, String> pram = new HashMap<String, String>();
					pram.put("platform_id", getString(R.string.platform_id));
					pram.put("business_id", getString(R.string.business_id));
					pram.put("uid", SharePerfenceUtil.getUserInfo(getApplicationContext()).getId());
					pram.put("type", "3");
					// doPost blocks, which is why it runs on a pool thread and not the main
					// thread.
					String res = httpUtil.doPost(getString(R.string.ip).concat(getString(R.string.delete_collect_url)), pram);
					// A null, empty or unparseable response leaves delcallback null before it is
					// posted as code 13.
					delcallback = null;
					if(res != null && !"".equals(res)){
						try {
							delcallback = Utils.analyCheck(res);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					Message msg = Message.obtain();
					msg.obj = delcallback;
					msg.what = 13;
					handler.sendMessage(msg);
				}
			});
		}
	}
	
	/**
	 * Mirrors deleteCollect with the collect endpoint, posting the answer as code 12; a null or
	 * empty response leaves callback null, which shows the failure toast.
	 */
	private void collect(){
		if(manager != null){
			manager.addTask(new Runnable() {
				
				@Override
				public void run() {
					HttpUtil httpUtil = new HttpUtil();
					Map<String, String> pram = new HashMap<String, String>();
					pram.put("platform_id", getString(R.string.platform_id));
					pram.put("business_id", getString(R.string.business_id));
					pram.put("uid", SharePerfenceUtil.getUserInfo(getApplicationContext()).getId());
					pram.put("type", "3");
					String res = httpUtil.doPost(getString(R.string.ip).concat(getString(R.string.collect_url)), pram);
					callback = null;
					if(res != null){
						try {
							if(!"".equals(res)){
								callback = Utils.analyCheck(res);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					Message msg = Message.obtain();
					msg.obj = callback;
					msg.what = 12;
					handler.sendMessage(msg);
				}
			});
		}
	}


	private View.OnClickListener backOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

		}

	};
	
	private View.OnClickListener updateOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			startProgressDialog();
			// The dialog opens before the network check, so the offline branch must post code 0
			// for it to be dismissed.
			if(isNetworkConnected(getApplicationContext())){
				show_noNetwork.setVisibility(View.GONE);
				information_collect.setEnabled(true);
				getNetData();
				getImgData();
			}else{
				information_collect.setEnabled(false);
				show_noNetwork.setVisibility(View.VISIBLE);
				handler.sendEmptyMessage(0);
			}
		}
		
	};
	
	private LinearLayout layout_show_img;
	
	private View.OnClickListener collectOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String uid = SharePerfenceUtil.getUserInfo(getApplicationContext()).getId();
			// Comparing "" first avoids a NullPointerException when uid is null, because
			// "".equals(null) is false; either empty or null asks the user to log in.
			if("".equals(uid) || uid == null){
				loginAlertDialog();
			}else{
				// Any flag other than "1", including "2" or null, sends a collect request.
				if("1".equals(collect)){
					deleteCollect();
				}else{
					collect();
				}
			}
		}
	};
	
	public void loginAlertDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("您还未登录，现在去登录吗？");
		builder.setPositiveButton("现在就去", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent it = new Intent(getApplicationContext(), LoginActivity.class);
				startActivity(it);		
			}
		});
		builder.setNegativeButton("稍后再说", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();		
	}
	
	/**
	 * Builds one dot per image, with the first marked selected. The dots of an earlier call are
	 * removed first.
	 */
	private void setPoint(){
		group.removeAllViews();
		// Sized from the same imgBeans as viewlist, so dot indices line up with pages.
		points = new ImageView[imgBeans.size()];
		for (int i = 0; i < imgBeans.size(); i++) {
			points[i] = new ImageView(this);
			points[i].setLayoutParams(new ViewGroup.LayoutParams(
					 ViewGroup.LayoutParams.WRAP_CONTENT,
					 ViewGroup.LayoutParams.WRAP_CONTENT));
			// Ten pixels of horizontal padding space the dots apart.
			points[i].setPadding(10,0, 10, 0);
			if (i == 0) {
				points[i].setImageResource(R.drawable.img_point_yes);
			} else {
				points[i].setImageResource(R.drawable.img_point_no);
			}
			group.addView(points[i]);
		}
	}
	
	
	private void initviewpage() {
		// A new list and adapter are made on each image answer, replacing the previous pages.
		viewlist = new ArrayList<View>();
		Log.d("msg", "lenth===>>" + imgBeans.size());
		for (int i = 0; i < imgBeans.size(); i++) {
			// The loader receives Constant.IMG_CACHE_PATH followed by ImageUtil.md5 of the bean's
			// path, not the bean's path itself.
			String path = Constant.IMG_CACHE_PATH + ImageUtil.md5(imgBeans.get(i).getPath());
			ImageView view = new ImageView(getApplicationContext());
			ViewGroup.LayoutParams layout = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			view.setScaleType(ImageView.ScaleType.FIT_XY);
			view.setLayoutParams(layout);
			view.setTag(path);
			
				if (!TextUtils.isEmpty(path)) {
					ImageLoader.getInstance().displayImage(path, view);
				}
			viewlist.add(view);
		}
		MypageAdapter adapter = new MypageAdapter(viewlist);
		information_viewpager.setAdapter(adapter);
		information_viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Marks the selected dot and clears the rest: with three dots and position 1, dot
				// 1 shows img_point_yes while dots 0 and 2 show img_point_no.
				for (int i = 0; i < points.length; i++) {
					points[position]
							.setImageResource(R.drawable.img_point_yes);
					if (position != i) {
						points[i]
								.setImageResource(R.drawable.img_point_no);
					}
				}
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
	}
	
	private void getNetData(){
		if(manager != null){
			manager.addTask(new Runnable() {
				
				@Override
				public void run() {
					HttpUtil httpUtil = new HttpUtil();
					Map<String, String> pram = new HashMap<String, String>();
					pram.put("platform_id", getString(R.string.platform_id));
					pram.put("business_id", getString(R.string.business_id));
					// The uid is sent only when it is neither empty nor null, so the detail is
					// still fetched for a user who is not logged in.
					if(!"".equals(SharePerfenceUtil.getUserInfo(getApplicationContext()).getId()) && SharePerfenceUtil.getUserInfo(getApplicationContext()).getId() != null){
						pram.put("uid", SharePerfenceUtil.getUserInfo(getApplicationContext()).getId());
					}
					String res = httpUtil.doPost(getString(R.string.ip).concat(getString(R.string.dynamic_info_yi_url)), pram);
					Log.d("msg","huodong===>>>"+res);
					if(res != null){
						try {
							if(!"".equals(res)){
								// The parser is given the key "dynamic_info_yi" along with the raw
								// response.
								informationInfoBean = Utils.analyInformation_yi(res,"dynamic_info_yi");
								Log.d("msg","is null"+(informationInfoBean == null));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					Message msg = Message.obtain();
					msg.obj = informationInfoBean;
					msg.what = 1000;
					handler.sendMessage(msg);
				}
			});
		}
	}
	
	@Override	  
    protected void onDestroy() {	  
         super.onDestroy();	  
         // Clearing the pool reference keeps this activity from queuing new requests after
         // destruction.
         manager = null;
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Back only calls exitSystem on ACTION_DOWN and never runs the normal finish. Other keys
			// keep their default handling.
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
				exitSystem();
				return true;
			}
		return super.onKeyDown(keyCode, event);	
	}
	/**
	 * 活动获取图片
	 */
	private void getImgData(){
		if(manager != null){
			manager.addTask(new Runnable() {
				
				@Override
				public void run() {
					HttpUtil httpUtil = new HttpUtil();
					Map<String, String> pram = new HashMap<String, String>();
					pram.put("platform_id", getString(R.string.platform_id));
					pram.put("business_id", getString(R.string.business_id));
					// Type "3" is the same value that the collect and delete-collect requests
					// send.
					pram.put("type", "3");
					String res = httpUtil.doPost(getString(R.string.ip).concat(getString(R.string.get_fiel_url)), pram);
					if(res != null){
						try {
							if(!"".equals(res)){
								// The field is written here on the pool thread and assigned again
								// from msg.obj on the main thread in case 11.
								imgBeans = Utils.analyImgBean(res);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					Message msg = Message.obtain();
					msg.obj = imgBeans;
					msg.what = 11;
					handler.sendMessage(msg);
				}
			});
		}
	}
}
