/*
 * Lists the goods that match the intent's "name" extra. onCreate first wires item clicks to open
 * GoodsInfoActivity with the clicked item's id. It then loads one page on the shared pool and sets
 * the adapter on the UI thread.
 */
package com.renrorio.ysy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.renrorio.ysy.R;
import com.renrorio.ysy.adapter.GoodsListAdapter;
import com.renrorio.ysy.beans.GoodsListBean;
import com.renrorio.ysy.utils.HttpUtil;
import com.renrorio.ysy.utils.ThreadPoolManager;
import com.renrorio.ysy.utils.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 搜索结果：名称含有 intent 中 name 的商品
 */
public class SearchActivity extends StsActivity {
	ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);
		listView = (ListView) findViewById(R.id.search_listView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// This list has no header view, so the position maps straight to the adapter's
				// item.
				GoodsListBean bean = (GoodsListBean) parent.getItemAtPosition(position);
				startActivity(new Intent(getApplicationContext(), GoodsInfoActivity.class).putExtra("goods_id", bean.getId()));
			}
		});
		startProgressDialog();
		ThreadPoolManager.getInstance().addTask(new Runnable() {
			@Override
			public void run() {
				Map<String, String> pram = new HashMap<String, String>();
				pram.put("platform_id", getString(R.string.platform_id));
				pram.put("business_id", getString(R.string.business_id));
				pram.put("name", getIntent().getStringExtra("name"));
				// Only the first page is requested, with now_page 0 and up to 50 items; this
				// screen never asks for later pages.
				pram.put("now_page", "0");
				pram.put("page_num", "50");
				String res = new HttpUtil().doPost(getString(R.string.ip).concat(getString(R.string.goods_list_yi_url)), pram);
				List<GoodsListBean> list = null;
				try {
					list = Utils.analyGoodsList(res, "goods_list_yi");
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Copied to a final local so the UI runnable can capture it.
				final List<GoodsListBean> result = list;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						stopProgressDialog();
						if (result == null || result.isEmpty()) {
							showToast(getString(R.string.goods_not_data));
						}
						// The adapter is set even when the result is null or empty;
						// GoodsListAdapter copies nothing from a null list, so the list then just
						// shows no rows after the toast.
						listView.setAdapter(new GoodsListAdapter(getApplicationContext(), result));
					}
				});
			}
		});
	}
}
