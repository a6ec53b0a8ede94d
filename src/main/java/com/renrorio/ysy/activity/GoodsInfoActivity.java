/*
 * Shows the details of one goods item. On create it shows the loading dialog, then runs a task on
 * the shared pool that posts platform_id, business_id and the intent's goods_id to the goods info
 * endpoint. The task parses the "goods_info" array and keeps only its first element. Back on the
 * UI thread it closes the dialog, then either shows a no-data toast or fills the name, price, area
 * and date views.
 */
package com.renrorio.ysy.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.renrorio.ysy.R;
import com.renrorio.ysy.beans.GoodsListBean;
import com.renrorio.ysy.utils.HttpUtil;
import com.renrorio.ysy.utils.StringUtil;
import com.renrorio.ysy.utils.ThreadPoolManager;
import com.renrorio.ysy.utils.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 商品详情，按 goods_id 加载
 */
public class GoodsInfoActivity extends StsActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goods_info);
		startProgressDialog();
		ThreadPoolManager.getInstance().addTask(new Runnable() {
			@Override
			public void run() {
				Map<String, String> pram = new HashMap<String, String>();
				pram.put("platform_id", getString(R.string.platform_id));
				pram.put("business_id", getString(R.string.business_id));
				// The goods_id extra is put in as it is; HttpUtil.doPost leaves out parameters
				// whose value is null, so a missing extra sends no id at all.
				pram.put("id", getIntent().getStringExtra("goods_id"));
				String res = new HttpUtil().doPost(getString(R.string.ip).concat(getString(R.string.goods_info_url)), pram);
				List<GoodsListBean> list = null;
				// A null response from doPost, or a body without the "goods_info" key, makes the
				// parse throw; the exception is printed, list stays null, and the user sees the
				// no-data toast.
				try {
					list = Utils.analyGoodsList(res, "goods_info");
				} catch (Exception e) {
					e.printStackTrace();
				}
				final GoodsListBean bean = list == null || list.isEmpty() ? null : list.get(0);
				// Views may only be touched on the UI thread, so the parsed bean is handed over
				// here.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						stopProgressDialog();
						if (bean == null) {
							showToast(getString(R.string.goods_not_data));
							return;
						}
						((TextView) findViewById(R.id.goods_info_name)).setText(bean.getName());
						((TextView) findViewById(R.id.goods_info_price)).setText(getString(R.string.goods_price, bean.getPrice()));
						((TextView) findViewById(R.id.goods_info_area)).setText(bean.getArea());
						((TextView) findViewById(R.id.goods_info_time)).setText(StringUtil.pareData(bean.getTime()));
					}
				});
			}
		});
	}
}
