/*
 * Adapter for goods rows. It keeps its own list, copied from the constructor argument, which grows
 * when pages are appended. Each row shows the name, the formatted price, and the area followed by
 * the date.
 */
package com.renrorio.ysy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renrorio.ysy.R;
import com.renrorio.ysy.beans.GoodsListBean;
import com.renrorio.ysy.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class GoodsListAdapter extends BaseAdapter {
	private Context context;
	/**
	 * The adapter owns this list: later changes to the caller's list don't reach the rows, and a
	 * null constructor argument leaves it empty.
	 */
	private List<GoodsListBean> list = new ArrayList<GoodsListBean>();

	public GoodsListAdapter(Context context, List<GoodsListBean> list) {
		this.context = context;
		if (list != null) {
			this.list.addAll(list);
		}
	}

	/** 加载更多时追加一页 */
	public void setMoreMerchantInfo(List<GoodsListBean> more) {
		// Nothing here notifies the list view, so the caller needs notifyDataSetChanged for the
		// new rows to appear.
		list.addAll(more);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position; there are no stable ids.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only a missing convertView inflates a new row; recycled rows are reused, and all three
		// texts are set again below so no old values show.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.goods_item, parent, false);
		}
		GoodsListBean bean = list.get(position);
		((TextView) convertView.findViewById(R.id.goods_item_name)).setText(bean.getName());
		((TextView) convertView.findViewById(R.id.goods_item_price)).setText(context.getString(R.string.goods_price, bean.getPrice()));
		((TextView) convertView.findViewById(R.id.goods_item_time)).setText(bean.getArea() + "  " + StringUtil.pareData(bean.getTime()));
		return convertView;
	}
}
