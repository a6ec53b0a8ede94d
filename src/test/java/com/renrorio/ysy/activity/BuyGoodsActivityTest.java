/*
 * Drives BuyGoodsActivity against the YsyServer seed data: opening, pull-to-refresh, footer
 * paging, the category, area and sort pop-ups, search, row clicks and offline handling. Every
 * count asserted here follows from the seed goods. With no stored city the list is for 杭州市, which
 * holds 17 goods of type 1, so the first page shows 10 and the footer adds the other 7. The
 * activity keeps its adapter in a static field, so assertions always read the adapter of the
 * activity opened last.
 */
package com.renrorio.ysy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renrorio.ysy.R;
import com.renrorio.ysy.adapter.GoodsListAdapter;
import com.renrorio.ysy.beans.ClassBeans;
import com.renrorio.ysy.beans.GoodsListBean;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.YsyServer;

@RunWith(RobolectricTestRunner.class)
public class BuyGoodsActivityTest extends AppTest {

	/** 区域列表在 onResume 之前返回，此后未选区域的请求按其第一项（整个城市）筛选 */
	private BuyGoodsActivity open(Intent intent) throws Exception {
		ActivityController<BuyGoodsActivity> controller = Robolectric.buildActivity(BuyGoodsActivity.class, intent).create();
		settle();
		controller.start().resume().visible();
		settle();
		return controller.get();
	}

	/**
	 * The index counts data rows only. The static adapter has no header, while ListView positions
	 * are shifted by one for the pull-down header.
	 */
	private static GoodsListBean row(int index) {
		return (GoodsListBean) BuyGoodsActivity.adapter.getItem(index);
	}

	/** 点击弹出框 list 中第 position 项 */
	private static void pick(int list, int position) throws Exception {
		// Takes the pop-up shown last, so it must follow the click that opened it. The settle()
		// afterwards waits for the filtered request the pick starts.
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView listView = (ListView) pop.getContentView().findViewById(list);
		listView.performItemClick(null, position, position);
		settle();
	}

	/**
	 * Returns the label of a row in the first list of the latest pop-up. In the area pop-up it has
	 * the form name（count）.
	 */
	private static String popText(int position) {
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return ((ListView) pop.getContentView().findViewById(R.id.pop_list1)).getItemAtPosition(position).toString();
	}

	@Test
	public void firstPageOrNoData() throws Exception {
		BuyGoodsActivity activity = open(null);
		assertEquals(10, BuyGoodsActivity.adapter.getCount());
		assertEquals(View.GONE, activity.show_noData.getVisibility());

		// Category id 99 matches no class in the seed data, so the list comes back empty and the
		// no-data view shows.
		activity = open(new Intent().putExtra("id", "99"));
		assertEquals(View.VISIBLE, activity.show_noData.getVisibility());
	}

	@Test
	public void pullDownRefreshes() throws Exception {
		BuyGoodsActivity activity = open(null);
		GoodsListAdapter before = BuyGoodsActivity.adapter;
		// Drags from y 10 to y 600. The refresh this triggers must build a new adapter rather than
		// refill the old one, which is what assertNotSame relies on.
		activity.listView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		activity.listView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 600, 0));
		activity.listView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 600, 0));
		settle();
		assertNotSame(before, BuyGoodsActivity.adapter);
		// Position 0 of the wrapped adapter is the pull-down header. The second child of its first
		// row is the label the test expects to read 刚刚 right after the refresh.
		LinearLayout header = (LinearLayout) activity.listView.getAdapter().getView(0, null, activity.listView);
		assertEquals("刚刚", ((TextView) ((LinearLayout) header.getChildAt(0)).getChildAt(1)).getText().toString());
	}

	@Test
	public void storedCityFiltersListByItsId() throws Exception {
		// City 37, 宁波市, has five type-1 goods: 3, 8, 12, 17 and 21, all in 海曙区 (371) or 江北区 (372).
		// Its type-2 goods, 23 and 24, are left out, which gives the count of 5.
		RuntimeEnvironment.getApplication().getSharedPreferences("ysy", Context.MODE_PRIVATE).edit()
				.putString("city_id", "37").putString("city_name", "宁波市").commit();
		BuyGoodsActivity activity = open(null);
		assertEquals("宁波市", activity.text_area.getText().toString());
		assertEquals(5, BuyGoodsActivity.adapter.getCount());
		assertTrue(row(4).getArea().matches("海曙区|江北区"));

		// With no area items, getData has no first area to filter by. The assertion still expects
		// rows.
		activity.areaClass = new ArrayList<ClassBeans>();
		activity.getData();
		settle();
		assertEquals(View.GONE, activity.show_noData.getVisibility());
	}

	@Test
	public void footerLoadsNextPageAndNoRepeatOnFailure() throws Exception {
		BuyGoodsActivity activity = open(null);
		HeaderViewListAdapter list = (HeaderViewListAdapter) activity.listView.getAdapter();
		// The HeaderViewListAdapter counts the header and the footer, so its last position is the
		// footer view.
		View footer = list.getView(list.getCount() - 1, null, activity.listView);
		footer.performClick();
		settle();
		assertEquals(17, BuyGoodsActivity.adapter.getCount());
		// Stopping the server makes the next page request fail. The count must stay at 17 and the
		// toast must appear, so a failed load neither appends nor repeats rows. The restart sits
		// in finally because the static server is shared by every later test in this JVM.
		server.stop(0);
		try {
			footer.performClick();
			settle();
		} finally {
			server = YsyServer.start(8765);
		}
		assertEquals(17, BuyGoodsActivity.adapter.getCount());
		assertEquals(activity.getString(R.string.goods_not_more_data), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void categoryThenAreaFilter() throws Exception {
		BuyGoodsActivity activity = open(null);
		activity.findViewById(R.id.layout_class).performClick();
		// Position 0 of the first list is 数码, and position 0 of its subclass list is 手机 (class
		// 11). Hangzhou has four phones: goods 1, 2, 4 and 5.
		pick(R.id.pop_list1, 0);
		pick(R.id.pop_list2, 0);
		assertEquals("手机", activity.text_class.getText().toString());
		assertEquals(4, BuyGoodsActivity.adapter.getCount());

		activity.findViewById(R.id.layout_area).performClick();
		// The counts are phones per place: 西湖区 (361) has goods 1 and 5, and 上城区 (362) has only
		// good 2.
		assertEquals("杭州市（4）", popText(0));
		assertEquals("西湖区（2）", popText(1));
		assertEquals("上城区（1）", popText(2));
		// Position 1 is 西湖区, which narrows the list to goods 1 and 5.
		pick(R.id.pop_list1, 1);
		assertEquals("西湖区", activity.text_area.getText().toString());
		assertEquals(2, BuyGoodsActivity.adapter.getCount());
		assertEquals("西湖区", row(1).getArea());
	}

	@Test
	public void categoryWithoutSubclassIsPickedAtOnce() throws Exception {
		BuyGoodsActivity activity = open(null);
		activity.findViewById(R.id.layout_class).performClick();
		// 图书 (class 3) is the third top-level class and has no subclasses, so one pick sets it
		// with no second list. Hangzhou books are goods 18, 19, 20 and 22, and 18 and 20 are in
		// 西湖区.
		pick(R.id.pop_list1, 2);
		assertEquals("图书", activity.text_class.getText().toString());
		assertEquals(4, BuyGoodsActivity.adapter.getCount());
		activity.findViewById(R.id.layout_area).performClick();
		assertEquals("西湖区（2）", popText(1));
	}

	@Test
	public void sortByPrice() throws Exception {
		BuyGoodsActivity activity = open(null);
		activity.findViewById(R.id.layout_other).performClick();
		pick(R.id.pop_list1, 1);
		assertEquals("价格从低到高", activity.text_other.getText().toString());
		// Row 1 of the sort pop-up is price ascending. Prices are compared as numbers because,
		// compared as strings, 899 would sort after 1299.
		for (int i = 1; i < BuyGoodsActivity.adapter.getCount(); i++) {
			assertTrue(Double.parseDouble(row(i - 1).getPrice()) <= Double.parseDouble(row(i).getPrice()));
		}
	}

	@Test
	public void searchOpensResultsThatOpenDetail() throws Exception {
		BuyGoodsActivity activity = open(null);
		activity.findViewById(R.id.title_btn).performClick();
		assertEquals(View.VISIBLE, activity.layout_search.getVisibility());
		activity.search_edt.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		assertEquals("搜索内容不能为空", ShadowToast.getTextOfLatestToast());

		// The search opens SearchActivity, which is built here from the started intent.
		activity.search_edt.setText("电脑");
		activity.search_edt.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
		settle();
		// Five seed names contain 电脑: goods 6, 7, 8, 9 and 24. Goods 8 and 24 are in 宁波市, and 24
		// is type 2, so these results are filtered by neither the current city nor type.
		assertEquals(5, search.listView.getCount());
		for (int i = 0; i < 5; i++) {
			assertTrue(((GoodsListBean) search.listView.getItemAtPosition(i)).getName().contains("电脑"));
		}
		search.listView.performItemClick(null, 0, 0);
		assertEquals(GoodsInfoActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void rowOpensGoodsDetail() throws Exception {
		BuyGoodsActivity activity = open(null);
		// Position 1 is used because position 0 is the pull-down header, so it maps to row(0) of
		// the adapter.
		activity.listView.performItemClick(null, 1, 0);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(row(0).getId(), intent.getStringExtra("goods_id"));
		assertEquals("1", intent.getStringExtra("type"));
		// The detail activity loads the good again by goods_id, so its name must equal the name in
		// the list row.
		GoodsInfoActivity info = Robolectric.buildActivity(GoodsInfoActivity.class, intent).setup().get();
		settle();
		assertEquals(row(0).getName(), ((TextView) info.findViewById(R.id.goods_info_name)).getText().toString());
	}

	@Test
	public void offlineShowsCacheElseNoNetworkAndRetries() throws Exception {
		// With no active network, opening the activity shows the no-network view. After
		// reconnecting, update_data loads the first page of 10.
		setNetwork(false);
		BuyGoodsActivity activity = open(null);
		assertEquals(View.VISIBLE, activity.show_noNetwork.getVisibility());
		setNetwork(true);
		activity.update_data.performClick();
		settle();
		assertEquals(View.GONE, activity.show_noNetwork.getVisibility());
		assertEquals(10, BuyGoodsActivity.adapter.getCount());

		// On the second offline open, the data saved by the earlier load is shown instead of the
		// no-network view. This covers both the 10 rows and the category tree, with 数码 first.
		setNetwork(false);
		activity = open(null);
		assertEquals(View.GONE, activity.show_noNetwork.getVisibility());
		assertEquals(10, BuyGoodsActivity.adapter.getCount());
		// A retry while still offline must not leave its dialog on screen.
		activity.update_data.performClick();
		settle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		activity.findViewById(R.id.layout_class).performClick();
		assertEquals("数码", popText(0));
	}

	@Test
	public void extrasPreselectCategoryAndBackFinishes() throws Exception {
		BuyGoodsActivity activity = open(new Intent().putExtra("id", "3").putExtra("name", "图书"));
		assertEquals("图书", activity.text_class.getText().toString());
		assertEquals(4, BuyGoodsActivity.adapter.getCount());
		activity.back_img_id.performClick();
		assertTrue(activity.isFinishing());
	}
}
