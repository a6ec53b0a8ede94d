/*
 * ListView with a pull-down refresh header and a tap-to-load footer. onTouchEvent turns vertical
 * drags at the top of the list into header height. Releasing past mRefreshHeight sets the
 * refreshing flag, pins the header and calls onRefresh, and the owner must call stopRefresh to
 * collapse it. The footer shows only after setPullLoadEnable(true); it calls onLoadMore once per
 * tap and ignores taps until stopLoadMore clears the loading flag.
 */
package com.renrorio.ysy.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新、点击底部加载更多的 ListView。头部占列表第 0 项。
 */
public class XListView extends ListView {
	/** 下拉距离按此比例变为头部高度 */
	private static final float OFFSET_RADIO = 1.8f;

	private IXListViewListener mListViewListener;
	private LinearLayout mHeaderContent;
	private TextView mHeaderHint, mHeaderTime, mFooterView;
	/**
	 * Six times the 10dp padding, so 60dp; at density 2 the padding is 20px and the threshold is
	 * 120px.
	 */
	private int mRefreshHeight;
	/**
	 * -1 means no drag is under way; the value is reset on every action other than down and move.
	 */
	private float mLastY = -1;
	private boolean mEnablePullLoad, mPullRefreshing, mPullLoading;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		int padding = (int) (10 * getResources().getDisplayMetrics().density);
		mRefreshHeight = 6 * padding;
		mHeaderContent = new LinearLayout(context);
		mHeaderContent.setOrientation(LinearLayout.VERTICAL);
		mHeaderContent.setGravity(Gravity.CENTER);
		mHeaderHint = new TextView(context);
		mHeaderHint.setText("下拉刷新");
		mHeaderTime = new TextView(context);
		mHeaderContent.addView(mHeaderHint);
		mHeaderContent.addView(mHeaderTime);
		LinearLayout header = new LinearLayout(context);
		// The content starts at height 0, so the header can't be seen until pulled;
		// setHeaderHeight changes this height.
		header.addView(mHeaderContent, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
		// The header can't be selected and takes position 0, so item positions in click callbacks
		// are shifted by one.
		addHeaderView(header, null, false);

		mFooterView = new TextView(context);
		mFooterView.setGravity(Gravity.CENTER);
		mFooterView.setPadding(padding, padding, padding, padding);
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The loading flag blocks repeat taps while a load is running.
				if (mEnablePullLoad && !mPullLoading && mListViewListener != null) {
					mPullLoading = true;
					mFooterView.setText("正在加载...");
					mListViewListener.onLoadMore();
				}
			}
		});
		// Runs before the footer is added, so the footer starts hidden with no text.
		setPullLoadEnable(false);
		addFooterView(mFooterView, null, false);
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		mFooterView.setText(enable ? "查看更多" : "");
		mFooterView.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListViewListener = listener;
	}

	public void stopRefresh() {
		mPullRefreshing = false;
		// The flag is cleared first so that setHeaderHeight also resets the hint to the pull text.
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		mPullLoading = false;
		mFooterView.setText(mEnablePullLoad ? "查看更多" : "");
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText(time);
	}

	private int getHeaderHeight() {
		return mHeaderContent.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		// Negative heights are clamped to 0. The hint switches to the release text past the
		// threshold, but it is left alone while a refresh is running.
		mHeaderContent.getLayoutParams().height = Math.max(height, 0);
		mHeaderContent.requestLayout();
		if (!mPullRefreshing) {
			mHeaderHint.setText(height > mRefreshHeight ? "松开刷新数据" : "下拉刷新");
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Raw screen coordinates are used, so the delta is not affected by the list's own
			// scrolling.
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// The header changes only while position 0 is visible and no refresh is running, and
			// either it is already open or the finger moves down; for example a 90px drag adds
			// 50px (90 / 1.8).
			if (getFirstVisiblePosition() == 0 && !mPullRefreshing && (getHeaderHeight() > 0 || deltaY > 0)) {
				setHeaderHeight(getHeaderHeight() + (int) (deltaY / OFFSET_RADIO));
				// Consuming the move keeps the list from scrolling while the header resizes.
				return true;
			}
			break;
		default:
			// Every action other than down and move, such as up or cancel, ends the drag.
			mLastY = -1;
			if (!mPullRefreshing && getHeaderHeight() > mRefreshHeight) {
				mPullRefreshing = true;
				mHeaderHint.setText("正在刷新...");
				// The header snaps to exactly the threshold height and stays there until
				// stopRefresh.
				setHeaderHeight(mRefreshHeight);
				if (mListViewListener != null) {
					mListViewListener.onRefresh();
				}
			} else if (!mPullRefreshing) {
				setHeaderHeight(0);
			}
			break;
		}
		// All other events still go on to ListView's normal handling.
		return super.onTouchEvent(ev);
	}

	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}
}
